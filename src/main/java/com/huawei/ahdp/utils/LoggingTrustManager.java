/*
 * Checks server certificates for SSLSocketFactoryEx: each certificate's dates are checked first,
 * then the platform's default X509 trust manager checks the chain, and every failure is logged and
 * sent to SSLSocketFactoryEx.warningListener with tag 0. Date and trust failures end there and the
 * method returns normally, while key store, algorithm and any other failures are rethrown as
 * CertificateException. The listener is a static field of the factory and is called without a null
 * check, so setWarningListener must have run before a handshake can fail.
 */
package com.huawei.ahdp.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that checks server certificates with the default X509 trust
 * manager and reports failures to the warning listener. A certificate that is
 * out of date or not trusted is only reported: the handshake goes on, and the
 * listener's owner asks the user whether to use the server's reply (ignore) or
 * to stop (reject).
 */
final class LoggingTrustManager implements X509TrustManager {
	/**
	 * The factory argument is not stored; the log tag and listener are read from
	 * SSLSocketFactoryEx's static fields.
	 */
	LoggingTrustManager(SSLSocketFactoryEx sslSocketFactoryEx) {
	}

	/**
	 * Only logs the auth type and returns, so no client chain is rejected here.
	 */
	@Override
	public final void checkClientTrusted(final X509Certificate[] chain,
			final String authType) {
		Log.i(SSLSocketFactoryEx.TAG,
				"checkClientTrusted begin! authType：" + authType);
		return;
	}

	public final void checkServerTrusted(final X509Certificate[] chain,
			final String authType) throws CertificateException {
		Log.i(SSLSocketFactoryEx.TAG, "checkServerTrusted begin!");

		// Check the parameters.
		if (chain == null) {
			// These checks sit before the try, so a null or empty chain or a null authType is
			// thrown straight to the caller with no listener report.
			throw new IllegalArgumentException(
					"checkServerTrusted: X509Certificate array is null");
		}

		if (chain.length <= 0) {
			throw new IllegalArgumentException(
					"checkServerTrusted: X509Certificate is empty");
		}

		if (authType == null) {
			throw new CertificateException(
					"checkServerTrusted: AuthType is null.");
		}

		try {
			// Stops at the first certificate that is out of date, so an expired chain is reported
			// as expired even when its issuer is also untrusted.
			for (int i = 0; i < chain.length; i++) {
				chain[i].checkValidity();
			}

			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance("X509");
			// A null KeyStore makes the factory use the platform's default set of trusted CA
			// certificates.
			trustManagerFactory.init((KeyStore) null);

			// Using the x509 trust manager to check whether the server
			// certificate is valid.
			X509TrustManager tm = (X509TrustManager) trustManagerFactory
					.getTrustManagers()[0];
			// An untrusted or malformed chain is thrown from here as a CertificateException and
			// ends in the general CertificateException catch below.
			tm.checkServerTrusted(chain, authType);

		} catch (KeyStoreException e) {
			Log.w(SSLSocketFactoryEx.TAG,
					"Certificate warning: KeyStoreException!");
			SSLSocketFactoryEx.warningListener.onDisCertificateWarning(0);
			throw new CertificateException(e);

		} catch (NoSuchAlgorithmException e) {
			Log.w(SSLSocketFactoryEx.TAG,
					"Certificate warning: NoSuchAlgorithmException!");
			SSLSocketFactoryEx.warningListener.onDisCertificateWarning(0);
			throw new CertificateException(e);
			
		} catch (CertificateExpiredException e) {
			// The expired and not-yet-valid catches must stay above the general
			// CertificateException catch, since Java rejects a subclass caught after its
			// superclass.
			Log.w(
					SSLSocketFactoryEx.TAG,
					"Certificate warning: Certificate warning: The certificate is expired!");
			SSLSocketFactoryEx.warningListener.onDisCertificateWarning(0);
		
		} catch (CertificateNotYetValidException e) {
			Log.w(SSLSocketFactoryEx.TAG,
					"Certificate warning: The certificate is not yet valid!");
			SSLSocketFactoryEx.warningListener.onDisCertificateWarning(0);
		
		} catch (CertificateException e) {
			Log.w(SSLSocketFactoryEx.TAG,
					"Certificate warning: The certificate is invalid!");
			SSLSocketFactoryEx.warningListener.onDisCertificateWarning(0);
		
		} catch (Exception e) {
			// Reached by any other exception, such as a runtime exception from the trust manager;
			// unlike the date and trust cases, it is wrapped and rethrown.
			e.printStackTrace();
			SSLSocketFactoryEx.warningListener.onDisCertificateWarning(0);
			throw new CertificateException(e);

		}

	}

	public final X509Certificate[] getAcceptedIssuers() {
		Log.i(SSLSocketFactoryEx.TAG, "getAcceptedIssuers begin!");
		return null;
	}

}
