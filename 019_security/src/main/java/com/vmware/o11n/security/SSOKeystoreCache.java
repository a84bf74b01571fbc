package com.vmware.o11n.security;

import com.vmware.o11n.security.sso.SSOFileLocations;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

/**
 * The keystore of the server's SSO identity: the solution user key (alias "vcosso") and an
 * internal key made by the server itself, with which it signs its requests before it is
 * registered.
 */
public final class SSOKeystoreCache extends KeystoreCache {

    /** Alias of the solution user's key and certificate. */
    public static final String SSO_ALIAS = "vcosso";

    /** Alias of the key the server makes for itself. */
    public static final String INTERNAL_SSO_ALIAS = "vcosso-internal";

    /** System property giving the keystore password. */
    public static final String PASSWORD_PROPERTY = "com.vmware.o11n.sso.ks.password";

    private static final int INTERNAL_CERT_VALIDITY_DAYS = 10 * 365;

    private static final SSOKeystoreCache INSTANCE = new SSOKeystoreCache();

    private SSOKeystoreCache() {
    }

    public static SSOKeystoreCache getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the keystore file and forgets what was read from it.
     */
    public static void deleteAndFlushCache() {
        synchronized (INSTANCE) {
            File file = new File(INSTANCE.getKeystoreName());
            if (file.exists() && !file.delete()) {
                log.error("Unable to delete SSO keystore " + file);
            }
            INSTANCE.clear();
        }
    }

    @Override
    public String getKeystoreName() {
        return SSOFileLocations.getSSOKeystoreName();
    }

    @Override
    public char[] getKestorePassword() {
        return System.getProperty(PASSWORD_PROPERTY, "dunesdunes").toCharArray();
    }

    public PrivateKey getSSOKey() {
        return getPrivateKey(SSO_ALIAS);
    }

    public X509Certificate getSSOCertificate() {
        return getCertificate(SSO_ALIAS);
    }

    /**
     * The server's internal key, made and stored on first use.
     */
    public synchronized PrivateKey getInternalSSOKey() {
        ensureInternalKey();
        return getPrivateKey(INTERNAL_SSO_ALIAS);
    }

    /**
     * The self-signed certificate of the server's internal key, made and stored on first use.
     */
    public synchronized X509Certificate getInternalSSOCertificate() {
        ensureInternalKey();
        return getCertificate(INTERNAL_SSO_ALIAS);
    }

    private void ensureInternalKey() {
        if (getCertificate(INTERNAL_SSO_ALIAS) != null && getPrivateKey(INTERNAL_SSO_ALIAS) != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            KeyPair pair = generator.generateKeyPair();

            X509Certificate cert = createSelfSignedCertificate(pair, "CN=" + INTERNAL_SSO_ALIAS, INTERNAL_CERT_VALIDITY_DAYS);

            addCertificateToKeyStore(cert, pair.getPrivate(), INTERNAL_SSO_ALIAS);
        } catch (Exception e) {
            log.error("Unable to create the internal SSO key in " + getKeystoreName(), e);
        }
    }
}
