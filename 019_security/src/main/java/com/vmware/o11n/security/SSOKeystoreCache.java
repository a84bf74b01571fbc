package com.vmware.o11n.security;

import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.security.sso.SSOFileLocations;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * The keystore of the server's SSO identity: the solution user key (alias "vcosso", whose
 * certificate's CN is the solution user's name) and an internal key made by the server itself, with
 * which it signs its requests before it is registered. Both are made and stored on first use.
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
        // The instance lock, as used by the keystore methods, so nothing reads or saves between
        // the delete and clear.
        synchronized (INSTANCE) {
            File file = new File(INSTANCE.getKeystoreName());
            if (file.exists() && !file.delete()) {
                log.error("Unable to delete SSO keystore " + file);
            }
            // Cleared even when the delete failed, so the next access rereads whatever file
            // remains.
            INSTANCE.clear();
        }
    }

    @Override
    public String getKeystoreName() {
        // without the settings of SSOFileLocations: the server home of the install folder
        if (System.getProperty("com.vmware.o11n.sso.ks") == null && System.getProperty("jboss.server.home.dir") == null) {
            return VSOPathConstants.getAppServerPath() + "/conf/security/sso.keystore";
        }
        return SSOFileLocations.getSSOKeystoreName();
    }

    @Override
    public char[] getKestorePassword() {
        // Read on every call, so a changed property applies to the next load or save.
        return System.getProperty(PASSWORD_PROPERTY, "dunesdunes").toCharArray();
    }

    /** Prefix of the solution user's name (the CN of the "vcosso" certificate). */
    public static final String SOLUTION_USER_PREFIX = "vco-";

    public synchronized PrivateKey getSSOKey() {
        // A new name is drawn each call but used only when the key is missing, so the stored
        // solution user name stays.
        ensureKey(SSO_ALIAS, SOLUTION_USER_PREFIX + UUID.randomUUID());
        return getPrivateKey(SSO_ALIAS);
    }

    public synchronized X509Certificate getSSOCertificate() {
        ensureKey(SSO_ALIAS, SOLUTION_USER_PREFIX + UUID.randomUUID());
        return getCertificate(SSO_ALIAS);
    }

    /**
     * The server's internal key, made and stored on first use.
     */
    public synchronized PrivateKey getInternalSSOKey() {
        // The internal certificate's CN is the alias itself.
        ensureKey(INTERNAL_SSO_ALIAS, INTERNAL_SSO_ALIAS);
        return getPrivateKey(INTERNAL_SSO_ALIAS);
    }

    /**
     * The self-signed certificate of the server's internal key, made and stored on first use.
     */
    public synchronized X509Certificate getInternalSSOCertificate() {
        ensureKey(INTERNAL_SSO_ALIAS, INTERNAL_SSO_ALIAS);
        return getCertificate(INTERNAL_SSO_ALIAS);
    }

    private void ensureKey(String alias, String commonName) {
        // Both the certificate and the key must be present; if either is missing, a new pair
        // replaces the entry.
        if (getCertificate(alias) != null && getPrivateKey(alias) != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 2048-bit RSA, to be signed with SHA256withRSA by createSelfSignedCertificate.
            generator.initialize(2048, new SecureRandom());
            KeyPair pair = generator.generateKeyPair();

            // Ten years (3650 days) for both aliases.
            X509Certificate cert = createSelfSignedCertificate(pair, "CN=" + commonName, INTERNAL_CERT_VALIDITY_DAYS);

            // Written to the file at once; on failure nothing is thrown and the getters return
            // null.
            addCertificateToKeyStore(cert, pair.getPrivate(), alias);
        } catch (Exception e) {
            log.error("Unable to create the SSO key " + alias + " in " + getKeystoreName(), e);
        }
    }
}
