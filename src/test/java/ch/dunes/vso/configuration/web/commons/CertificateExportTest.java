package ch.dunes.vso.configuration.web.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import ch.dunes.vso.configuration.web.commons.ldap.LdapUrlMigrationHelper;
import ch.dunes.vso.configuration.web.commons.troubleshooting.DirectoryCleaner;

/** Configuration pages: certificate and key export to XML and back, LDAP url migration, troubleshooting cleanup. */
public class CertificateExportTest {

    @Test
    public void onlySslCertificatesAreExportedAndReadBack() throws Exception {
        // One key pair signs both self-signed certificates.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509Certificate ssl = certificate(keys, "CN=localhost");
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        // Only the entry under the "ssl:" alias must come back; the "ca" entry is left out of the
        // export.
        store.setCertificateEntry("ssl:localhost:443", ssl);
        store.setCertificateEntry("ca", certificate(keys, "CN=ca"));
        XmlCertificateReader reader = new XmlCertificateReader();
        // The test expects 0 from parsing the exported XML.
        assertEquals(0, reader.parseWithContent(XmlCertificateExporter.getXmlForCertificateForKeyStore(store)));
        assertEquals(1, reader.getCertificates().size());
        assertEquals(ssl, reader.getCertificates().get(0));
    }

    @Test
    public void serverKeyIsExportedWithItsChainAndReadBack() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509Certificate cert = certificate(keys, "CN=localhost");
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        // Key entry under alias "dunes", whose chain holds a single certificate. The reader must
        // return the same encoded private key and that certificate.
        store.setKeyEntry("dunes", keys.getPrivate(), "dunesdunes".toCharArray(), new Certificate[] { cert });
        XmlDunesPkReader reader = new XmlDunesPkReader();
        assertEquals(0, reader.parseWithContent(XmlCertificateExporter.getXmlForDunesPkForKeyStore(store)));
        assertArrayEquals(keys.getPrivate().getEncoded(), reader.getPrivateKeyBytes());
        assertEquals(cert, reader.getCertificates().get(0));
    }

    @Test
    public void ldapUrlsSavedWithEncodedSeparatorsAreRestored() {
        // An encoded space between two urls turns back into the separator.
        assertEquals("ldap://a:389/dc=x ldap://b:389/dc=x", LdapUrlMigrationHelper.migrateLdapUrl("ldap://a:389/dc=x%20ldap://b:389/dc=x"));
        assertEquals("ldaps://a/dc=x ldaps://b/dc=x", LdapUrlMigrationHelper.migrateLdapUrl("ldaps://a/dc=x%20ldaps://b/dc=x"));
        // A %20 inside the DN of a single url is kept.
        assertEquals("ldap://a/cn=John%20Doe", LdapUrlMigrationHelper.migrateLdapUrl("ldap://a/cn=John%20Doe"));
        assertNull(LdapUrlMigrationHelper.migrateLdapUrl(null));
    }

    @Test
    public void directoryCleanerDeletesTheWholeTree() throws Exception {
        File root = Files.createTempDirectory("cache").toFile();
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        Files.write(new File(nested, "f.txt").toPath(), new byte[] { 1 });
        Files.write(new File(root, "g.txt").toPath(), new byte[] { 1 });
        // clean() must return an empty collection and delete the root itself, not only its
        // content.
        assertTrue(new DirectoryCleaner(root).clean().isEmpty());
        assertFalse(root.exists());
    }

    private static X509Certificate certificate(KeyPair keys, String name) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // The serial comes from the clock, so two certificates made in turn get different serials.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal(name));
        generator.setSubjectDN(new X500Principal(name));
        // Valid from one minute ago (60000 ms) to one hour ahead (3600000 ms).
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(keys.getPrivate());
    }
}
