package com.vmware.o11n.configuration.postinstaller.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import com.beust.jcommander.JCommander;

/** The post-installer's certificateValidator command: it checks the SSL identity of a keystore. */
public class CertificateValidatorCommandTest {

    /**
     * One hour in milliseconds. Validity bounds are offsets from now.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void issuedCertificateInDateIsAccepted() throws Exception {
        // The certificate is signed with its own key, but its issuer and subject names differ, and
        // that is enough for it to pass as issued.
        run(keystore("CN=ca", -HOUR, HOUR));
    }

    @Test
    public void selfSignedOrExpiredCertificatesAreRefused() throws Exception {
        try {
            // Issuer and subject are both CN=localhost, so it is self-signed; the message carries
            // the subject.
            run(keystore("CN=localhost", -HOUR, HOUR));
            fail("a self-signed certificate was accepted");
        } catch (CommandException e) {
            assertEquals("Self-signed certificate CN=localhost", e.getMessage());
        }
        try {
            // The certificate ended an hour ago. The expiry error is wrapped as the cause of the
            // CommandException.
            run(keystore("CN=ca", -2 * HOUR, -HOUR));
            fail("an expired certificate was accepted");
        } catch (CommandException e) {
            assertTrue(e.getCause() instanceof CertificateExpiredException);
        }
    }

    private static void run(File keystore) {
        CertificateValidatorCommand command = new CertificateValidatorCommand();
        JCommander commander = new JCommander();
        commander.addCommand(command);
        // The passwords must match those used in keystore(): store-pw for the store and key-pw for
        // the key.
        commander.parse(CertificateValidatorCommand.NAME, "--keystore", keystore.getPath(), "--keystore-password", "store-pw",
                "--key-password", "key-pw");
        command.execute();
    }

    private static File keystore(String issuer, long notBefore, long notAfter) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setSubjectDN(new X500Principal("CN=localhost"));
        generator.setNotBefore(new Date(System.currentTimeMillis() + notBefore));
        generator.setNotAfter(new Date(System.currentTimeMillis() + notAfter));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from null makes an empty store to fill.
        store.load(null, null);
        store.setKeyEntry("dunes", keys.getPrivate(), "key-pw".toCharArray(),
                new Certificate[] { generator.generate(keys.getPrivate()) });
        File file = File.createTempFile("ssl", ".jks");
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, "store-pw".toCharArray());
        out.close();
        return file;
    }
}
