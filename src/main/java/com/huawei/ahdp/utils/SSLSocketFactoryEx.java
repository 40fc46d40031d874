/*
 * Builds sockets for the Apache HTTP client from its own TLS SSLContext, whose managers the
 * constructor chooses. When user setting 14 is 1 and LibHDP holds both a key store path and a
 * password, a PKCS12 client key store is loaded and paired with SystemTrustManager; otherwise
 * LoggingTrustManager checks servers and no client key is offered. Each socket from createSocket
 * then goes through configureSocket, which may add a cipher suite and widen the enabled protocols.
 * The warning listener is one static field shared by every instance and read by
 * LoggingTrustManager.
 */
package com.huawei.ahdp.utils;

import android.content.Context;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * Initialised after super(truststore) returns and before the constructor body runs; its
	 * NoSuchAlgorithmException leaves through the constructor's throws clause.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	private static int counter = 0;
	/**
	 * Package-visible so LoggingTrustManager logs under the same tag.
	 */
	static String TAG = "SSLSocketFactoryEx";
	/**
	 * Null until setWarningListener is called; LoggingTrustManager calls it on every failed check.
	 */
	static CertificateWarningListener warningListener = null;

	/**
	 * Constructor for the SSL socket factory.
	 * 
	 * @param truststore
	 *            The keystore to verify the SSL connections against.
	 * 
	 */

	public SSLSocketFactoryEx(KeyStore truststore, Context context)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The two createSocket overrides build sockets from sslContext, so the trust managers
		// chosen below, not this truststore, check their servers.
		super(truststore);

		// With a null context the settings are read as they were last loaded.
		if (null != context) {
			HDPSettings.getInstance().loadSettings(context);
		}
		// Only the exact value 1 selects the client key store branch.
		boolean isEnabled = HDPSettings.getInstance().getUserIntSetting(14) == 1;

		// All three conditions are needed; if either LibHDP value is null the factory falls back
		// to LoggingTrustManager with no client key.
		if (isEnabled && (null != LibHDP.keyStore_pass)
				&& (null != LibHDP.keyStore_path)) {
			TrustManager manager = new SystemTrustManager(null);
			KeyStore keyStore = null;
			KeyManagerFactory keyManagerFactory = null;
			KeyManager[] keyManagers = null;
			FileInputStream stream = null;
			keyStore = KeyStore.getInstance("PKCS12");
			// A failed load is only printed, and construction goes on with the key store as the
			// failed load left it.
			try {
				stream = new FileInputStream(LibHDP.keyStore_path);
				keyStore.load(stream, WccCrypter.decrypt(LibHDP.keyStore_pass)
						.toCharArray());
			} catch (IOException e) {
				e.printStackTrace();

			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The empty catch also absorbs the NullPointerException raised when the file
					// could not be opened and stream is still null.
					stream.close();
				} catch (Exception e) {
				}
			}
			keyManagerFactory = KeyManagerFactory.getInstance("X509");
			try {
				// The same decrypted password is used for the private keys as for the file, so the
				// keys must share the store's password.
				keyManagerFactory.init(keyStore,
						WccCrypter.decrypt(LibHDP.keyStore_pass).toCharArray());
			} catch (Exception e) {
				Log.e("keyManagerFactory.init", e.toString());
			}
			keyManagers = keyManagerFactory.getKeyManagers();
			TrustManager[] trust = new TrustManager[] { manager };
			// A null SecureRandom lets the context use its default source of randomness.
			sslContext.init(keyManagers, trust, null);
		} else {
			X509TrustManager manager = new LoggingTrustManager(
					this);
			// No key managers are given, so this context offers no client certificate.
			sslContext.init(null, new TrustManager[] { manager }, null);

		}
	}

	/**
	 * Configures the socket to be used for the protocol. Adds the 3DES cipher
	 * suite when the socket supports it but does not have it enabled, and
	 * enables TLSv1, TLSv1.1 and TLSv1.2 when any of them is supported.
	 * 
	 * @param socket
	 *            Socket to be configured
	 */
	private static Socket configureSocket(final Socket socket) {

		// Example: if a socket supports SSL_RSA_WITH_3DES_EDE_CBC_SHA but its three enabled suites
		// do not include it, the suite is appended as a fourth.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			String[] cipherList = sslSocket.getSupportedCipherSuites();
			String cipherName = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";
			boolean supportTripleDes = false;
			if (cipherList != null) {
				for (String cipher : cipherList) {
					if (cipherName.equals(cipher)) {
						supportTripleDes = true;
						break;
					}
				}
			}

			String[] enableList = sslSocket.getEnabledCipherSuites();
			boolean enableTripleDes = false;
			if (enableList != null) {
				for (String enable : enableList) {
					if (cipherName.equals(enable)) {
						enableTripleDes = true;
						break;
					}
				}
			}

			if (!enableTripleDes && supportTripleDes) {
				// Copying the old list first and writing the suite at index enableList.length
				// keeps the existing suites in their order, e.g. three old suites at 0 to 2 and
				// 3DES at 3.
				String[] enables = new String[enableList.length + 1];
				System.arraycopy(enableList, 0, enables, 0, enableList.length);
				enables[enableList.length] = cipherName;
				sslSocket.setEnabledCipherSuites(enables);
			}
		}

		// Example: a socket supporting only SSLv3 and TLSv1 counts as TLS-capable, and its enabled
		// protocols are then set to all of TLSv1, TLSv1.1 and TLSv1.2.
		boolean supportTls = false;
		if (socket != null && (socket instanceof SSLSocket)) {
			SSLSocket sSock = (SSLSocket) socket;
			String[] protlist = sSock.getSupportedProtocols();
			for (String prot : protlist) {
				if ((prot.equals("TLSv1") || prot.equals("TLSv1.1")
						|| prot.equals("TLSv1.2")) == true) {
					supportTls = true;
					break;
				}
			}
			if (supportTls) {
				sSock.setEnabledProtocols(new String[] { "TLSv1", "TLSv1.1",
						"TLSv1.2" });
			}
		}

		return socket;
	}

	/**
	 * Static, so the listener set here applies to every factory instance and to all later checks
	 * by LoggingTrustManager.
	 */
	public static void setWarningListener(
			CertificateWarningListener warningListener) {
		SSLSocketFactoryEx.warningListener = warningListener;
	}

	@Override
	public final Socket createSocket() throws IOException {
		// Both overrides pass their socket through configureSocket, so every socket from this
		// factory gets the same cipher and protocol setup.
		return configureSocket(sslContext.getSocketFactory().createSocket());
	}

	@Override
	public final Socket createSocket(final Socket socket, final String host,
			final int port, final boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; with autoClose set, closing the TLS socket
		// also closes the one passed in.
		return configureSocket(sslContext.getSocketFactory().createSocket(
				socket, host, port, autoClose));
	}

}
