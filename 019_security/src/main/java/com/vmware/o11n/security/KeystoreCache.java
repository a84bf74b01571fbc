package com.vmware.o11n.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A keystore file kept in memory. The file is read again when it changed on disk; every change
 * made through this class is written to the file at once.
 */
public abstract class KeystoreCache {

    protected static final Logger log = LoggerFactory.getLogger(KeystoreCache.class);

    /**
     * Null before the first read and after clear(); getKeyStore reads the file then.
     */
    private KeyStore keyStore;
    /**
     * -1 means never read and 0 means no file at load time, matching the 0 used for a missing
     * file, so a file appearing or vanishing triggers a reload.
     */
    private long loadedFileTime = -1;
    /**
     * Raised by save and clear, so those count as changes even when the file time does not move.
     */
    private long lastModifiedTime;

    /**
     * The path of the keystore file.
     */
    public abstract String getKeystoreName();

    /**
     * The password of the keystore and of its keys.
     */
    public abstract char[] getKestorePassword();

    /**
     * Reads the keystore file again.
     */
    public synchronized void refreshCache() {
        // Failures are logged, not thrown; the previous keystore stays in memory, or null if none
        // was ever read.
        try {
            loadKeyStore();
        } catch (CertificateException e) {
            log.error("Unable to load keystore " + getKeystoreName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads the keystore file; a missing file gives an empty keystore.
     */
    public synchronized void loadKeyStore() throws CertificateException {
        File file = new File(getKeystoreName());
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            if (file.exists()) {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    // A wrong password fails the integrity check with IOException, reported as
                    // CertificateException.
                    ks.load(in, getKestorePassword());
                } finally {
                    in.close();
                }
                loadedFileTime = file.lastModified();
            } else {
                // A missing file gives an empty keystore; nothing is written until save.
                ks.load(null, getKestorePassword());
                loadedFileTime = 0;
            }
            // Assigned only after a full load, so a failed read keeps the previous copy.
            keyStore = ks;
            // max keeps a later save or clear from being hidden by an older file time.
            lastModifiedTime = Math.max(lastModifiedTime, loadedFileTime);
        } catch (IOException e) {
            throw new CertificateException("Unable to read keystore " + file + ": " + e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            // Certificate errors pass through as they are; other errors are wrapped, so callers
            // catch one type.
            if (e instanceof CertificateException) {
                throw (CertificateException) e;
            }
            throw new CertificateException("Unable to read keystore " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The keystore, read again first if the file changed since it was read.
     */
    public synchronized KeyStore getKeyStore() {
        File file = new File(getKeystoreName());
        long fileTime = file.exists() ? file.lastModified() : 0;
        // Compares for any difference, not for newer, so a file replaced by an older copy is
        // reread too.
        if (keyStore == null || fileTime != loadedFileTime) {
            refreshCache();
        }
        return keyStore;
    }

    /**
     * When the keystore last changed, on disk or through this class (milliseconds).
     */
    public synchronized long getLastModifiedTime() {
        File file = new File(getKeystoreName());
        long fileTime = file.exists() ? file.lastModified() : 0;
        // Includes the disk time, so outside edits count before they are read.
        return Math.max(lastModifiedTime, fileTime);
    }

    public boolean addCertificateToKeyStore(Certificate cert, String alias) {
        // Same lock as the synchronized methods, so the change and the save form one step for
        // readers.
        synchronized (this) {
            try {
                getKeyStore().setCertificateEntry(alias, cert);
                save();
                return true;
            } catch (Exception e) {
                log.error("Unable to add certificate '" + alias + "' to " + getKeystoreName(), e);
                return false;
            }
        }
    }

    public boolean addCertificateToKeyStore(X509Certificate cert, PrivateKey privateKey, String alias) {
        synchronized (this) {
            try {
                // Protected with the keystore password, the one getPrivateKey reads it back with.
                getKeyStore().setKeyEntry(alias, privateKey, getKestorePassword(), new Certificate[] {cert});
                save();
                return true;
            } catch (Exception e) {
                log.error("Unable to add key '" + alias + "' to " + getKeystoreName(), e);
                return false;
            }
        }
    }

    public boolean removeCertificateFromKeyStore(String alias) {
        synchronized (this) {
            try {
                KeyStore ks = getKeyStore();
                // An unknown alias gives false without writing the file.
                if (!ks.containsAlias(alias)) {
                    return false;
                }
                ks.deleteEntry(alias);
                save();
                return true;
            } catch (Exception e) {
                log.error("Unable to remove '" + alias + "' from " + getKeystoreName(), e);
                return false;
            }
        }
    }

    public synchronized String getCertificateAlias(X509Certificate cert) throws KeyStoreException {
        return getKeyStore().getCertificateAlias(cert);
    }

    /**
     * Every certificate of the keystore: trusted certificates and the certificates of the keys.
     */
    public synchronized X509Certificate[] getCertificates() {
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        try {
            KeyStore ks = getKeyStore();
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                Certificate cert = ks.getCertificate(aliases.nextElement());
                // For a key entry the first certificate of its chain is returned; entries without
                // an X.509 certificate are skipped.
                if (cert instanceof X509Certificate) {
                    result.add((X509Certificate) cert);
                }
            }
        } catch (KeyStoreException e) {
            log.error("Unable to list the certificates of " + getKeystoreName(), e);
        }
        return result.toArray(new X509Certificate[result.size()]);
    }

    /**
     * The SHA-1 thumbprints of the certificates, as upper-case hex pairs separated by ':'.
     */
    public synchronized String[] getThumbprints() {
        X509Certificate[] certificates = getCertificates();
        List<String> result = new ArrayList<String>(certificates.length);
        for (X509Certificate cert : certificates) {
            try {
                result.add(thumbprint(cert));
            } catch (GeneralSecurityException e) {
                // A certificate that cannot be encoded is left out, so the array can be shorter
                // than getCertificates().
                log.error("Unable to compute the thumbprint of " + cert.getSubjectX500Principal(), e);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    static String thumbprint(X509Certificate cert) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        // A 20-byte SHA-1 digest gives 20 pairs and 19 colons, 59 characters.
        StringBuilder sb = new StringBuilder(digest.length * 3);
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // & 0xff turns the signed byte into 0 to 255, so -1 prints "FF", not "FFFFFFFF".
            sb.append(String.format("%02X", digest[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * The certificate chain of a key, or the certificate alone for a trusted certificate; empty
     * when the alias is unknown.
     */
    public synchronized List<X509Certificate> getCertificateChain(String alias) {
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        try {
            KeyStore ks = getKeyStore();
            Certificate[] chain = ks.getCertificateChain(alias);
            if (chain != null) {
                for (Certificate cert : chain) {
                    result.add((X509Certificate) cert);
                }
            } else {
                Certificate cert = ks.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    result.add((X509Certificate) cert);
                }
            }
        } catch (KeyStoreException e) {
            log.error("Unable to read the chain of '" + alias + "' in " + getKeystoreName(), e);
        }
        return result;
    }

    public synchronized PrivateKey getPrivateKey(String alias) {
        try {
            Key key = getKeyStore().getKey(alias, getKestorePassword());
            // Null for an unknown alias or a key that is not private; a wrong password is logged
            // and gives null.
            return key instanceof PrivateKey ? (PrivateKey) key : null;
        } catch (GeneralSecurityException e) {
            log.error("Unable to read the key '" + alias + "' in " + getKeystoreName(), e);
            return null;
        }
    }

    public synchronized X509Certificate getCertificate(String alias) {
        try {
            Certificate cert = getKeyStore().getCertificate(alias);
            return cert instanceof X509Certificate ? (X509Certificate) cert : null;
        } catch (KeyStoreException e) {
            log.error("Unable to read the certificate '" + alias + "' in " + getKeystoreName(), e);
            return null;
        }
    }

    public synchronized byte[] getKeyStoreAsBytes() throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stored under the same password, so restoreKeystoreFromBytes reads it back only with that
        // password.
        getKeyStore().store(out, getKestorePassword());
        return out.toByteArray();
    }

    /**
     * Replaces the keystore with the given one (same password) and writes it to the file.
     */
    public synchronized void restoreKeystoreFromBytes(byte[] keyStoreAsBytes) throws NoSuchAlgorithmException,
            CertificateException, IOException, KeyStoreException {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loaded fully before replacing the copy, so bad bytes or a wrong password leave memory
        // and file untouched.
        ks.load(new ByteArrayInputStream(keyStoreAsBytes), getKestorePassword());
        keyStore = ks;
        save();
    }

    /**
     * Writes the in-memory keystore to the file.
     */
    protected synchronized void save() throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException {
        File file = new File(getKeystoreName());
        File parent = file.getParentFile();
        // Creates missing folders; the exists check keeps an existing folder from failing mkdirs.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create folder " + parent);
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            keyStore.store(out, getKestorePassword());
        } finally {
            out.close();
        }
        // Records the new file time so the next getKeyStore does not reread what was just written.
        loadedFileTime = file.lastModified();
        // At least the current time, so a save is newer than any earlier value even if the file
        // time is not.
        lastModifiedTime = Math.max(System.currentTimeMillis(), loadedFileTime);
    }

    /**
     * Forgets the keystore read into memory and the file's time.
     */
    protected synchronized void clear() {
        keyStore = null;
        // -1 matches no file time, so the next getKeyStore reloads.
        loadedFileTime = -1;
        // Counts as a change for callers polling getLastModifiedTime.
        lastModifiedTime = System.currentTimeMillis();
    }

    /**
     * A self-signed certificate (SHA-256 with RSA) for the key pair, valid from yesterday for the
     * given number of days.
     */
    public static X509Certificate createSelfSignedCertificate(KeyPair pair, String distinguishedName, int validityDays)
            throws GeneralSecurityException {
        X500Principal name = new X500Principal(distinguishedName);
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // The current time in milliseconds; two certificates made in the same millisecond share a
        // serial.
        generator.setSerialNumber(BigInteger.valueOf(now));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        // A day back, so a peer whose clock is up to a day behind already sees it as valid.
        generator.setNotBefore(new Date(now - 24L * 60 * 60 * 1000));
        // 24L keeps the product long; in int it overflows past about 24 days. 3650 days is
        // 315,360,000,000 ms.
        generator.setNotAfter(new Date(now + validityDays * 24L * 60 * 60 * 1000));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(pair.getPrivate());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getKeystoreName() + "]";
    }
}
