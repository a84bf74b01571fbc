package com.vmware.o11n.security.util;

import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.security.JSSECACertsCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Reads and writes the server's SSL keystore (trusted certificates and the server identity) and
 * reads certificate names.
 */
public final class KeystoreHelper {

    private KeystoreHelper() {
    }

    /**
     * The server's SSL keystore; an empty one when the file does not exist yet.
     */
    public static KeyStore loadKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException {
        // The file must be of the JVM's default keystore type to load.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        File file = new File(VSOPathConstants.getKeystoreFile());
        // The same password from the cache opens the file here and protects it in saveKeyStore, so
        // the two agree.
        char[] password = JSSECACertsCache.getInstance().getKestorePassword();
        if (file.exists()) {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
        } else {
            // Loading a null stream gives an empty keystore, which can be filled and then saved as
            // a new file.
            keyStore.load(null, password);
        }
        return keyStore;
    }

    /**
     * Writes the keystore over the server's SSL keystore file.
     */
    public static void saveKeyStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        File file = new File(VSOPathConstants.getKeystoreFile());
        File parent = file.getParentFile();
        // Missing parent folders are made so the first save works when nothing exists yet.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create folder " + parent);
        }
        // The file is overwritten, not merged with what it held.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            keyStore.store(out, JSSECACertsCache.getInstance().getKestorePassword());
        } finally {
            out.close();
        }
    }

    /**
     * The value of an attribute (for example "CN") of the certificate's subject, or null.
     */
    public static String getFromSubjectDN(X509Certificate cert, String attribute) {
        if (cert == null) {
            return null;
        }
        try {
            // The RFC 2253 form from getName is parsed by LdapName. A name that does not parse
            // gives null, like a missing attribute.
            LdapName name = new LdapName(cert.getSubjectX500Principal().getName());
            for (Rdn rdn : name.getRdns()) {
                // The type is compared without case, so "cn" finds "CN". The first match wins when
                // several parts have the type.
                if (rdn.getType().equalsIgnoreCase(attribute)) {
                    // getValue returns an Object, which String.valueOf turns into text.
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            return null;
        }
        return null;
    }
}
