/*
 * Checks that an SSL server certificate read from a keystore file is currently valid and not
 * self-signed, and can then import its key and chain into the server keystore held by
 * JSSECACertsCache. execute dispatches on the keystore type to either a standard Java keystore
 * reader or a reader for a zip archive, which may be encrypted with a password-derived cipher.
 * Both readers pass the entry's own certificate to validateCertificate. When the import option is
 * set, they hand the key entry to importIdentity, which writes the keystore file and refreshes the
 * cache. Exceptions from either reader reach the caller as CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.XmlDunesPkReader;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CertificateValidatorDelegate;
import com.vmware.o11n.security.JSSECACertsCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters (commandNames = CertificateValidatorCommand.NAME, commandDescription = "Validates vCO SSL certificate")
public class CertificateValidatorCommand implements BaseCommand {
    // Alias under which processJks looks up the key entry and importIdentity stores it, so an
    // imported identity replaces any existing entry of that name.
    private static final String ALIAS = "dunes";

    private static Logger log = LoggerFactory.getLogger(CertificateValidatorCommand.class);

    public static final String NAME = "certificateValidator";

    @ParametersDelegate
    public CertificateValidatorDelegate params = new CertificateValidatorDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            switch (params.keystoreType) {
                case JKS:
                    processJks();
                    break;
                case VCOCONFIG:
                    processVcoConfig();
                    break;
                default:
                    throw new CommandException("Unknown keystore type " + params.keystoreType);
            }
        } catch (Exception e) {
            if (e instanceof CommandException) {
                throw (CommandException) e;
            } else {
                throw new CommandException(e);
            }
        }
    }

    // Reads the archive entry by entry. A non-empty password means the whole file is decrypted
    // through a CipherInputStream before zip parsing, while a null or empty password reads it as a
    // plain zip.
    private void processVcoConfig() throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(params.keystore));
        ZipInputStream zis = null;
        if (params.keystorePassword != null && params.keystorePassword.length() > 0) {
            Cipher cipher = KeyStoreManager.createPasswordSymetricCipher(params.keystorePassword, Cipher.DECRYPT_MODE);
            CipherInputStream cipherIn = new CipherInputStream(is, cipher);
            zis = new ZipInputStream(cipherIn);
        } else {
            zis = new ZipInputStream(is);
        }
        try {
            for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                String name = ze.getName();

                int index = name.indexOf('/'); // strip path from name
                // With no slash, indexOf gives -1 and substring(0) keeps the whole name; for
                // a/b/key only the text after the first slash, b/key, is compared.
                String configName = name.substring(index + 1);

                if (configName.equalsIgnoreCase("dunes-pk")) { // vso PK
                    ByteArrayOutputStream out = new ByteArrayOutputStream(128);
                    // The entry is read fully into memory and decoded with the platform default
                    // charset before XML parsing.
                    ByteArrayHelper.fillOutputStream(zis, out, 128);
                    String xml = new String(out.toByteArray());
                    XmlDunesPkReader reader = new XmlDunesPkReader();
                    reader.parseWithContent(xml);

                    byte[] dunesPkBytes = reader.getPrivateKeyBytes();
                    // The key bytes are decoded as a PKCS#8 RSA private key, and the certificate
                    // list becomes the chain stored with it; only the first certificate of the
                    // chain is validated.
                    PKCS8EncodedKeySpec keysp = new PKCS8EncodedKeySpec(dunesPkBytes);
                    KeyFactory kf = KeyFactory.getInstance("RSA");
                    PrivateKey dunesPk = kf.generatePrivate(keysp);

                    List<X509Certificate> certificates = reader.getCertificates();
                    X509Certificate[] chain = certificates.toArray(new X509Certificate[certificates.size()]);

                    validateCertificate(chain[0]);
                    if (params.doImport) {
                        KeyStore.PrivateKeyEntry pke = new KeyStore.PrivateKeyEntry(dunesPk, chain);
                        importIdentity(pke);
                    }

                    // Returns after the first matching entry; if none matches, the loop ends
                    // without validating or importing anything.
                    return;
                } // end PK
                zis.closeEntry();
            }
        } finally {
            zis.close();
            is.close();
        }

    }

    // A null password parameter falls back to the cache's keystore password, for both the store
    // and the key; an empty string is used as given.
    private void processJks() throws Exception {
        char[] keystorePassword = null;
        if (params.keystorePassword != null) {
            keystorePassword = params.keystorePassword.toCharArray();
        } else {
            keystorePassword = JSSECACertsCache.getInstance().getKestorePassword();
        }

        char[] keyPassword = null;
        if (params.keyPassword != null) {
            keyPassword = params.keyPassword.toCharArray();
        } else {
            keyPassword = JSSECACertsCache.getInstance().getKestorePassword();
        }

        // retrieve master certificate
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

        InputStream is = new BufferedInputStream(new FileInputStream(params.keystore));
        ks.load(is, keystorePassword);
        is.close();

        // The entry found under the alias is cast to a private key entry, so the keystore must
        // hold a key, not only a certificate, under that name.
        KeyStore.PrivateKeyEntry e = (KeyStore.PrivateKeyEntry) ks.getEntry(ALIAS, new KeyStore.PasswordProtection(
                keyPassword));

        X509Certificate c = (X509Certificate) e.getCertificate();
        validateCertificate(c);
        if (params.doImport) {
            importIdentity(e);
        }
    }

    // checkValidity compares against the current time. A certificate whose subject equals its
    // issuer is rejected as self-signed after its full text is logged at debug level.
    private void validateCertificate(X509Certificate c) throws CertificateExpiredException,
    CertificateNotYetValidException {
        c.checkValidity(); // this will check not before und expiration
        Principal subjectDN = c.getSubjectDN();
        Principal issuerDN = c.getIssuerDN();
        if (subjectDN.equals(issuerDN)) {
            log.debug(c.toString());
            throw new CommandException("Self-signed certificate " + subjectDN);
        }
    }

    private void importIdentity(KeyStore.PrivateKeyEntry e) {
        try {
            final String ksName = VSOPathConstants.getKeystoreFile();
            JSSECACertsCache cache = JSSECACertsCache.getInstance();
            final KeyStore keyStore = cache.getKeyStore(); // current keystore, e.g. where you already have server
            // certificate
            keyStore.setKeyEntry(ALIAS, e.getPrivateKey(), cache.getKestorePassword(), e.getCertificateChain());
            saveKeystore(ksName, cache.getKestorePassword(), keyStore);
            cache.refreshCache();
            log.info("SSL certificate imported successfully as 'dunes'");
        } catch (Exception ex) {
            throw new CommandException(ex);
        }
    }

    // Overwrites the keystore file rather than appending, and closes the stream even when store
    // fails; any exception propagates to importIdentity, which wraps it.
    private void saveKeystore(String ksName, char[] ksPassword, KeyStore keyStore) throws FileNotFoundException,
    KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        FileOutputStream ksOs = null;
        try {
            ksOs = new FileOutputStream(ksName, false);
            keyStore.store(ksOs, ksPassword);
            ksOs.flush();
        } finally {
            if (ksOs != null) {
                ksOs.close();
            }
        }
    }
}
