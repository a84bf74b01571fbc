package ch.dunes.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server key store: the server's own key pair and certificate (entry "dunes-pk") and the
 * imported certificates, each kept under "category:subject name". The store is read from and
 * written to a {@link KeyStoreDatasource}.
 */
public class KeyStoreManager {

    private static final Logger log = LoggerFactory.getLogger(KeyStoreManager.class);

    public static final String SELF_ALIAS = "dunes-pk";
    public static final String KEYSTORE_PASSWORD_PROPERTY = "ch.dunes.keystore-password";

    private static final String KEYSTORE_TYPE = "JKS";
    private static final String KEY_ALGORITHM = "RSA";
    private static final int KEY_SIZE = 2048;
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final long VALIDITY_MILLIS = 10L * 365 * 24 * 60 * 60 * 1000;
    private static final String CATEGORY_SEPARATOR = ":";
    private static final String EXPORT_ENTRY = "keystore";
    private static final String PBE_ALGORITHM = "PBEWithSHA1AndDESede";
    private static final int PBE_ITERATIONS = 2048;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static {
        // certificate requests are signed through the BouncyCastle provider
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private final SimplePasswordSource passwordSource;
    private final KeyStoreDatasource datasource;
    private KeyStore keyStore;

    public KeyStoreManager(SimplePasswordSource passwordSource, KeyStoreDatasource datasource) {
        this.passwordSource = passwordSource;
        this.datasource = datasource;
    }

    /**
     * A manager on the given store, with the password of the system property
     * {@code ch.dunes.keystore-password}; the store is loaded when it exists.
     */
    public static KeyStoreManager createKeyStoreManager(KeyStoreDatasource datasource) throws KeyStoreException,
            KeyStoreManagerException, IOException, NoSuchAlgorithmException, CertificateException {
        String password = System.getProperty(KEYSTORE_PASSWORD_PROPERTY);
        if (password == null) {
            throw new KeyStoreManagerException("The key store password (" + KEYSTORE_PASSWORD_PROPERTY + ") is not set");
        }
        KeyStoreManager manager = new KeyStoreManager(new SimplePasswordSource(password), datasource);
        if (datasource.keyStoreExists()) {
            manager.load();
        }
        return manager;
    }

    /**
     * Makes a new store holding a new key pair and a self-signed certificate for the given name.
     * The previous store (in memory) is replaced; call {@link #save()} to keep it.
     */
    public synchronized void create(X509Name name) throws KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, SignatureException, CertificateException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(KEY_SIZE, new SecureRandom());
        KeyPair keyPair = generator.generateKeyPair();

        X509V3CertificateGenerator certGenerator = new X509V3CertificateGenerator();
        long now = System.currentTimeMillis();
        certGenerator.setSerialNumber(BigInteger.valueOf(now));
        certGenerator.setIssuerDN(name);
        certGenerator.setSubjectDN(name);
        certGenerator.setNotBefore(new Date(now - 24L * 60 * 60 * 1000));
        certGenerator.setNotAfter(new Date(now + VALIDITY_MILLIS));
        certGenerator.setPublicKey(keyPair.getPublic());
        certGenerator.setSignatureAlgorithm(SIGNATURE_ALGORITHM);
        X509Certificate certificate;
        try {
            certificate = certGenerator.generate(keyPair.getPrivate());
        } catch (CertificateEncodingException e) {
            throw new CertificateException(e);
        }

        KeyStore store = KeyStore.getInstance(KEYSTORE_TYPE);
        store.load(null, null);
        store.setKeyEntry(SELF_ALIAS, keyPair.getPrivate(), passwordSource.getPassword(),
                new Certificate[] { certificate });
        this.keyStore = store;
        log.info("Created server certificate for " + certificate.getSubjectX500Principal().getName());
    }

    /**
     * Reads the store from the data source.
     */
    public synchronized void load() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        byte[] data = datasource.loadKeyStore();
        KeyStore store = KeyStore.getInstance(KEYSTORE_TYPE);
        if (data == null) {
            store.load(null, null);
        } else {
            store.load(new ByteArrayInputStream(data), passwordSource.getPassword());
        }
        this.keyStore = store;
    }

    /**
     * Writes the store to the data source.
     */
    public synchronized void save() throws KeyStoreException, IOException, KeyStoreManagerException {
        KeyStore store = getKeyStore();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            store.store(out, passwordSource.getPassword());
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreManagerException("Unable to write the key store", e);
        } catch (CertificateException e) {
            throw new KeyStoreManagerException("Unable to write the key store", e);
        }
        datasource.saveKeyStore(out.toByteArray());
    }

    /**
     * True when a store is stored and holds the server key.
     */
    public synchronized boolean exists() throws KeyStoreException {
        if (!datasource.keyStoreExists()) {
            return false;
        }
        if (keyStore == null) {
            try {
                load();
            } catch (IOException e) {
                throw new KeyStoreException("Unable to read the key store", e);
            } catch (NoSuchAlgorithmException e) {
                throw new KeyStoreException("Unable to read the key store", e);
            } catch (CertificateException e) {
                throw new KeyStoreException("Unable to read the key store", e);
            }
        }
        return keyStore.isKeyEntry(SELF_ALIAS);
    }

    public synchronized X509Certificate getSelfCertificate() throws KeyStoreException {
        return (X509Certificate) getKeyStore().getCertificate(SELF_ALIAS);
    }

    /**
     * The subject name of the server certificate.
     */
    public String getSelfName() throws KeyStoreException {
        X509Certificate self = getSelfCertificate();
        if (self == null) {
            throw new KeyStoreException("The key store has no server certificate");
        }
        return self.getSubjectX500Principal().getName();
    }

    /**
     * Signs the data with the server key.
     */
    public byte[] createSignature(byte[] data) throws KeyStoreException, NoSuchAlgorithmException,
            InvalidKeyException, SignatureException, UnrecoverableKeyException {
        PrivateKey key = getPrivateKey();
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /**
     * The certificates imported under the given category.
     */
    public synchronized X509Certificate[] getAllImportedCertificates(String category) throws KeyStoreException {
        KeyStore store = getKeyStore();
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        String prefix = category + CATEGORY_SEPARATOR;
        for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            if (alias.startsWith(prefix) && store.isCertificateEntry(alias)) {
                result.add((X509Certificate) store.getCertificate(alias));
            }
        }
        return result.toArray(new X509Certificate[result.size()]);
    }

    /**
     * The certificate (the server's own or an imported one) whose subject name is the given name;
     * null when there is none.
     */
    public synchronized X509Certificate getCertificateWithName(String name) throws KeyStoreException {
        if (name == null) {
            return null;
        }
        X500Principal wanted = new X500Principal(name);
        KeyStore store = getKeyStore();
        for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
            Certificate cert = store.getCertificate(aliases.nextElement());
            if (cert instanceof X509Certificate && wanted.equals(((X509Certificate) cert).getSubjectX500Principal())) {
                return (X509Certificate) cert;
            }
        }
        return null;
    }

    /**
     * Adds a certificate under the category. Its validity dates are checked, and a self-signed
     * certificate must verify with its own key.
     *
     * @throws KeyStoreManagerException when a certificate with the same subject exists and
     *             overwrite is false
     */
    public synchronized void importCertificate(X509Certificate cert, String category, boolean overwrite)
            throws KeyStoreException, InvalidKeyException, CertificateException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, KeyStoreManagerException {
        cert.checkValidity();
        if (isSelfSigned(cert)) {
            cert.verify(cert.getPublicKey());
        }
        KeyStore store = getKeyStore();
        String alias = category + CATEGORY_SEPARATOR + cert.getSubjectX500Principal().getName();
        if (store.containsAlias(alias) && !overwrite) {
            throw new KeyStoreManagerException("A certificate for " + cert.getSubjectX500Principal().getName()
                    + " already exists");
        }
        store.setCertificateEntry(alias, cert);
    }

    /**
     * Removes an imported certificate and saves the store; false when it was not there.
     */
    public synchronized boolean removeCertificate(X509Certificate cert) throws KeyStoreException,
            KeyStoreManagerException {
        KeyStore store = getKeyStore();
        String alias = store.getCertificateAlias(cert);
        if (alias == null || SELF_ALIAS.equals(alias)) {
            return false;
        }
        store.deleteEntry(alias);
        try {
            save();
        } catch (IOException e) {
            throw new KeyStoreManagerException("Unable to save the key store", e);
        }
        return true;
    }

    /**
     * A certificate signing request for the server key.
     */
    public PKCS10CertificationRequest createCertificateSigningRequest() throws KeyStoreException,
            KeyStoreManagerException {
        X509Certificate self = getSelfCertificate();
        if (self == null) {
            throw new KeyStoreManagerException("The key store has no server certificate");
        }
        try {
            PrivateKey key = getPrivateKey();
            return new PKCS10CertificationRequest(SIGNATURE_ALGORITHM, self.getSubjectX500Principal(),
                    self.getPublicKey(), null, key);
        } catch (Exception e) {
            throw new KeyStoreManagerException("Unable to create the certificate signing request", e);
        }
    }

    /**
     * Replaces the server certificate by the signed reply of a certificate authority (the chain
     * must start with a certificate of the server key).
     */
    public synchronized void installCertificateSigningReply(Collection<? extends Certificate> certificates)
            throws CertificateException, KeyStoreException, KeyStoreManagerException {
        if (certificates == null || certificates.isEmpty()) {
            throw new KeyStoreManagerException("The reply holds no certificate");
        }
        X509Certificate self = getSelfCertificate();
        List<Certificate> chain = new ArrayList<Certificate>(certificates);
        PublicKey selfKey = self != null ? self.getPublicKey() : null;
        if (selfKey == null || !selfKey.equals(chain.get(0).getPublicKey())) {
            throw new KeyStoreManagerException("The reply does not certify the server key");
        }
        try {
            PrivateKey key = getPrivateKey();
            getKeyStore().setKeyEntry(SELF_ALIAS, key, passwordSource.getPassword(),
                    chain.toArray(new Certificate[chain.size()]));
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreManagerException("Unable to read the server key", e);
        } catch (UnrecoverableKeyException e) {
            throw new KeyStoreManagerException("Unable to read the server key", e);
        }
    }

    /**
     * Writes the store (in a zip, encrypted with the passphrase when asked) into a memory stream.
     */
    public synchronized OutputStream exportKeyStoreToFOS(String passphrase, boolean encrypt) throws KeyStoreException,
            KeyStoreManagerException, IOException {
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try {
            getKeyStore().store(raw, passwordSource.getPassword());
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreManagerException("Unable to write the key store", e);
        } catch (CertificateException e) {
            throw new KeyStoreManagerException("Unable to write the key store", e);
        }
        OutputStream target = dest;
        if (encrypt) {
            try {
                target = new CipherOutputStream(dest, createPasswordSymetricCipher(passphrase, Cipher.ENCRYPT_MODE));
            } catch (Exception e) {
                throw new KeyStoreManagerException("Unable to encrypt the export", e);
            }
        }
        ZipOutputStream zip = new ZipOutputStream(target);
        zip.putNextEntry(new ZipEntry(EXPORT_ENTRY));
        zip.write(raw.toByteArray());
        zip.closeEntry();
        zip.close();
        return dest;
    }

    /**
     * Reads a store written by {@link #exportKeyStoreToFOS(String, boolean)} from a file and makes it
     * the current store (call {@link #save()} to keep it).
     */
    public synchronized void importKeyStore(String path, String passphrase, boolean encrypted) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            if (encrypted) {
                in = new CipherInputStream(in, createPasswordSymetricCipher(passphrase, Cipher.DECRYPT_MODE));
            }
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (EXPORT_ENTRY.equals(entry.getName())) {
                    KeyStore store = KeyStore.getInstance(KEYSTORE_TYPE);
                    store.load(zip, passwordSource.getPassword());
                    this.keyStore = store;
                    return;
                }
            }
            throw new KeyStoreManagerException("The file holds no key store");
        } finally {
            in.close();
        }
    }

    /**
     * True when the certificate is issued by its own subject.
     */
    public static boolean isSelfSigned(X509Certificate cert) {
        return cert != null && cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
    }

    /**
     * The fingerprint of the certificate with the given digest algorithm (for example "MD5"), as
     * colon separated hexadecimal bytes.
     */
    public static String getCertFingerPrint(String algorithm, X509Certificate cert) throws NoSuchAlgorithmException,
            CertificateEncodingException {
        if (cert == null) {
            return null;
        }
        byte[] digest = MessageDigest.getInstance(algorithm).digest(cert.getEncoded());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            String hex = Integer.toHexString(digest[i] & 0xff).toUpperCase();
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * A cipher keyed by the password (password-based encryption; the salt is derived from the
     * password), for the given mode (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE).
     */
    public static Cipher createPasswordSymetricCipher(String password, int mode) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] salt = new byte[8];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8)), 0, salt, 0, salt.length);
        SecretKey key = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray()));
        Cipher cipher = Cipher.getInstance(PBE_ALGORITHM);
        cipher.init(mode, key, new PBEParameterSpec(salt, PBE_ITERATIONS));
        return cipher;
    }

    private PrivateKey getPrivateKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        PrivateKey key = (PrivateKey) getKeyStore().getKey(SELF_ALIAS, passwordSource.getPassword());
        if (key == null) {
            throw new KeyStoreException("The key store has no server key");
        }
        return key;
    }

    private synchronized KeyStore getKeyStore() throws KeyStoreException {
        if (keyStore == null) {
            throw new KeyStoreException("The key store is not loaded");
        }
        return keyStore;
    }
}
