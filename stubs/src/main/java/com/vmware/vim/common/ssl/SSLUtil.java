// Stand-in for the infrastructure common SSL helpers: loading key stores and certificates.
package com.vmware.vim.common.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Loads key stores from URLs and X.509 certificates from files.
 */
public final class SSLUtil {

    private SSLUtil() {
    }

    public static KeyStore createKeyStore(URL url, String type, String password)
            throws CertificateLoadException, IOException {
        if (url == null) {
            throw new CertificateLoadException("No key store location");
        }
        InputStream in = url.openStream();
        try {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(in, password == null ? null : password.toCharArray());
            return ks;
        } catch (GeneralSecurityException e) {
            throw new CertificateLoadException("Cannot load key store " + url, e);
        } finally {
            in.close();
        }
    }

    public static Certificate loadCertificate(String path) throws CertificateLoadException {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (IOException e) {
            throw new CertificateLoadException("Cannot read certificate " + path, e);
        } catch (GeneralSecurityException e) {
            throw new CertificateLoadException("Not a certificate: " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
