package com.vmware.o11n.security.action;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.KeystoreCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the server's SSL identity (alias "dunes" of the server's SSL keystore) when there is none
 * yet: an RSA key with a self-signed certificate named after this host.
 */
public class GenerateSSLCertAction {

    private static final Logger log = LoggerFactory.getLogger(GenerateSSLCertAction.class);

    private static final int KEY_SIZE = 2048;
    /**
     * 5 * 365 = 1825 days, about five years, with leap days not counted.
     */
    private static final int VALIDITY_DAYS = 5 * 365;

    public void execute() {
        JSSECACertsCache cache = JSSECACertsCache.getInstance();
        // An existing identity is kept, so running the action again does nothing.
        if (cache.getSSLCertificate() != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_SIZE, new SecureRandom());
            KeyPair pair = generator.generateKeyPair();
            String hostName = hostName();
            X509Certificate cert = KeystoreCache.createSelfSignedCertificate(pair, "CN=" + hostName, VALIDITY_DAYS);
            // A false return from the keystore is not logged.
            if (cache.addCertificateToKeyStore(cert, pair.getPrivate(), JSSECACertsCache.SSL_ALIAS)) {
                log.info("SSL certificate generated for " + hostName);
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, so the caller goes on without an SSL identity.
            log.error("Unable to generate the SSL certificate: " + e.getMessage(), e);
        }
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            // An unresolvable host falls back to "localhost", so a certificate is still made.
            return "localhost";
        }
    }
}
