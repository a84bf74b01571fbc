package ch.dunes.net;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The network ports of the server, read from its settings file.
 */
public final class NetworkPort {

    private static final Logger log = LoggerFactory.getLogger(NetworkPort.class);

    /** Key of the naming (JNDI) port of the server. */
    public static final String JBOSS_SERVER_PORT = "ch.dunes.net.jboss-server.port";

    /** The standard naming port, used when no port is set. */
    public static final int DEFAULT_JBOSS_SERVER_PORT = 1099;

    private NetworkPort() {
    }

    /**
     * The naming port: the system property of the same key, else the server settings file, else
     * {@link #DEFAULT_JBOSS_SERVER_PORT}.
     */
    public static int getJbossServerPort() {
        // The system property is taken as it is. When it is set but not a number, the default is
        // used and the file is not read.
        String value = System.getProperty(JBOSS_SERVER_PORT);
        if (value == null) {
            value = readSetting(JBOSS_SERVER_PORT);
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                log.warn("Invalid port '" + value + "' for " + JBOSS_SERVER_PORT);
            }
        }
        return DEFAULT_JBOSS_SERVER_PORT;
    }

    private static String readSetting(String key) {
        // The file is read on every call and nothing is cached, so edits apply on the next call.
        File file = new File(VSOPathConstants.getInstallPath(), VSOPathConstants.getConfigFile());
        // A missing or unreadable file gives null, which leads to the default port.
        if (!file.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log.warn("Unable to read " + file + ": " + e.getMessage());
            return null;
        }
        return properties.getProperty(key);
    }
}
