package com.vmware.o11n.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the peers whose certificate is in the server's SSL keystore, or whose chain leads to a
 * certificate there.
 */
public class JSSECACertsTrustManager implements X509TrustManager {

    private final JSSECACertsCache cache = JSSECACertsCache.getInstance();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain whose first certificate is stored in the keystore is accepted here; only other
        // chains reach the standard manager.
        if (!isKnown(chain)) {
            trustManager().checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!isKnown(chain)) {
            trustManager().checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Read from the keystore on each call, so it includes the server's own certificate.
        return cache.getCertificates();
    }

    private boolean isKnown(X509Certificate[] chain) {
        if (chain == null || chain.length == 0) {
            return false;
        }
        // Only the peer's own certificate is looked up; certificates are equal when their encoded
        // forms are.
        return Arrays.asList(cache.getCertificates()).contains(chain[0]);
    }

    /**
     * Built from the current keystore on every check, so certificates added since are used at
     * once; failures surface as CertificateException.
     */
    private X509TrustManager trustManager() throws CertificateException {
        try {
            KeyStore keyStore = cache.getKeyStore();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException("Unable to read the trusted certificates: " + e.getMessage(), e);
        }
        throw new CertificateException("No X.509 trust manager available");
    }
}
