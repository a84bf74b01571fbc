package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the address the server listens on (server.bind.address of the boot properties) to this
 * host's address when none is set.
 */
public class NetworkConfigurator implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(NetworkConfigurator.class);

    @Override
    public boolean configure(I_Properties prop) {
        File file = new File(ConfigurationUtils.getBootProperties());
        try {
            Properties boot = new Properties();
            // A missing boot file counts as empty; it is created below.
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    boot.load(in);
                } finally {
                    in.close();
                }
            }
            String address = boot.getProperty(ConfigurationUtils.SERVER_BIND_ADDRESS);
            // A value of only whitespace counts as unset and is replaced.
            if (address != null && address.trim().length() > 0) {
                log.info("Server bind address already set: " + address);
                return true;
            }
            // The address the local host name resolves to; where that name maps to loopback this
            // is e.g. 127.0.0.1.
            address = InetAddress.getLocalHost().getHostAddress();
            boot.setProperty(ConfigurationUtils.SERVER_BIND_ADDRESS, address);
            File parent = file.getParentFile();
            // The folder is made only when missing; mkdirs returning false then means it could not
            // be created.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Unable to create folder " + parent);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                // Rewrites the whole file: the other keys loaded above are kept, but the original
                // comments and key order are not.
                boot.store(out, null);
            } finally {
                out.close();
            }
            log.info("Server bind address set to " + address);
            return true;
        } catch (IOException e) {
            log.error("Unable to set the server bind address: " + e.getMessage(), e);
            return false;
        }
    }
}
