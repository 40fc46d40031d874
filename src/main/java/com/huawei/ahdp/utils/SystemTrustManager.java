/*
 * Checks TLS certificate chains against the device's system trust store by delegating to the
 * platform's default X509 trust manager. The constructor picks that manager once. The client check
 * and getAcceptedIssuers pass straight through, and the server check changes only how failures are
 * reported. An instance can be installed in an SSLContext like any X509TrustManager.
 */
package com.huawei.ahdp.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SystemTrustManager implements X509TrustManager {
    private X509TrustManager delegate = null;

    /**
     * The delegate is the first trust manager of the platform default factory. Initialising it
     * with a null KeyStore makes it use the system default trust store. Any failure to find one is
     * reported as NoSuchAlgorithmException.
     */
    public SystemTrustManager(KeyStore store) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.
                getDefaultAlgorithm());

        factory.init((KeyStore) null);
        TrustManager[] managers = factory.getTrustManagers();
        if (managers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        } else {
            // The first manager is cast to X509TrustManager; a factory that returned another type
            // would throw ClassCastException here.
            this.delegate = (X509TrustManager) managers[0];
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws
            CertificateException {
        // Client chains are checked by the delegate unchanged, including its exception types.
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Trust decisions are left entirely to the delegate. Expired and not-yet-valid chains are
        // rethrown silently, and other failures are logged first. In every case the caller only
        // sees a bare CertificateException, without the subtype or the cause.
        try {
            this.delegate.checkServerTrusted(chain, authType);
        } catch (CertificateExpiredException e) {
            throw new CertificateException();
        } catch (CertificateNotYetValidException e) {
            throw new CertificateException();
        } catch (CertificateException e) {
            Log.e("EasyX509TrustManager", "Certificate exception: " + e.toString());
            throw new CertificateException();
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns the delegate's accepted issuers, which come from the system trust store chosen
        // in the constructor.
        return this.delegate.getAcceptedIssuers();
    }
}
