package com.cmcm.cmhttp;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates with the platform's default trust store.
 */
public class CMX509TrustManager implements X509TrustManager {
    private X509TrustManager standard;

    public CMX509TrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    standard = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (Exception e) {
            standard = null;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (standard == null) {
            throw new CertificateException("no trust manager");
        }
        standard.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (standard == null) {
            throw new CertificateException("no trust manager");
        }
        standard.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standard == null ? new X509Certificate[0] : standard.getAcceptedIssuers();
    }
}
