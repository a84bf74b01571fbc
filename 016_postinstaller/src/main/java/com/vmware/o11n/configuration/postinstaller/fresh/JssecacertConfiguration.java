package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.security.JSSECACertsCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the server's SSL keystore when there is none, trusting the certificate authorities the
 * Java runtime trusts.
 */
public class JssecacertConfiguration implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(JssecacertConfiguration.class);

    @Override
    public boolean configure(I_Properties prop) {
        File keystore = new File(VSOPathConstants.getKeystoreFile());
        // An existing keystore is left as it is, so the step can run again without replacing its
        // content.
        if (keystore.exists()) {
            log.info("SSL keystore already present: " + keystore);
            return true;
        }
        // The runtime's trust store under the Java home. When the file is missing, no certificate
        // is added and the step still reports success.
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        try {
            JSSECACertsCache cache = JSSECACertsCache.getInstance();
            int count = 0;
            if (cacerts.exists()) {
                KeyStore runtimeStore = KeyStore.getInstance(KeyStore.getDefaultType());
                InputStream in = new FileInputStream(cacerts);
                try {
                    // A null password loads the store without checking its integrity; reading the
                    // public certificates needs none.
                    runtimeStore.load(in, null);
                } finally {
                    in.close();
                }
                Enumeration<String> aliases = runtimeStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    // Only trusted-certificate entries are copied; key entries are skipped.
                    if (runtimeStore.isCertificateEntry(alias)) {
                        Certificate cert = runtimeStore.getCertificate(alias);
                        // The first certificate that cannot be added fails the whole step.
                        if (!cache.addCertificateToKeyStore(cert, alias)) {
                            return false;
                        }
                        count++;
                    }
                }
            }
            log.info("SSL keystore created with " + count + " trusted certificate(s)");
            return true;
        } catch (Exception e) {
            log.error("Unable to create the SSL keystore: " + e.getMessage(), e);
            return false;
        }
    }
}
