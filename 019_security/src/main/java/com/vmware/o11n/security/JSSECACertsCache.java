package com.vmware.o11n.security;

import ch.dunes.util.VSOPathConstants;

import java.security.cert.X509Certificate;

/**
 * The server's SSL keystore: the certificates the server trusts and its own SSL identity (alias
 * "dunes").
 */
public final class JSSECACertsCache extends KeystoreCache {

    /** Alias of the server's SSL key and certificate. */
    public static final String SSL_ALIAS = "dunes";

    private static final char[] KEYSTORE_PASSWORD = "dunesdunes".toCharArray();

    /**
     * One shared instance, so every caller sees the same in-memory copy and file time.
     */
    private static final JSSECACertsCache INSTANCE = new JSSECACertsCache();

    private JSSECACertsCache() {
    }

    public static JSSECACertsCache getInstance() {
        return INSTANCE;
    }

    @Override
    public String getKeystoreName() {
        return VSOPathConstants.getKeystoreFile();
    }

    @Override
    public char[] getKestorePassword() {
        // A copy, so a caller clearing the array cannot change the stored password.
        return KEYSTORE_PASSWORD.clone();
    }

    /**
     * The server's SSL certificate, or null when there is none yet.
     */
    public X509Certificate getSSLCertificate() {
        // Also null when the entry under the alias is not an X.509 certificate.
        return getCertificate(SSL_ALIAS);
    }
}
