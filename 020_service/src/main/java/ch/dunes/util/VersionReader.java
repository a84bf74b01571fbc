package ch.dunes.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the server version, the database version and the logo text from the jar manifest
 * (attributes {@code Server-Version}, {@code Db-Version}, {@code Server-Logo}); system
 * properties of the same names override them.
 */
public final class VersionReader {

    private static final Logger log = LoggerFactory.getLogger(VersionReader.class);

    private static final String VERSION_KEY = "Server-Version";
    private static final String DB_VERSION_KEY = "Db-Version";
    private static final String LOGO_KEY = "Server-Logo";

    /**
     * Cached after the first lookup, even when empty, and never read again.
     */
    private static Attributes attributes;

    private VersionReader() {
    }

    public static String getVersion() {
        return read(VERSION_KEY, "unknown");
    }

    public static String getDbVersion() {
        // Null when neither a property nor the manifest gives a value.
        return read(DB_VERSION_KEY, null);
    }

    public static String getVCOLogo() {
        return read(LOGO_KEY, "");
    }

    private static String read(String key, String defaultValue) {
        // A system property of the same name wins over the manifest.
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        Attributes attrs = getAttributes();
        value = attrs != null ? attrs.getValue(key) : null;
        return value != null ? value : defaultValue;
    }

    private static synchronized Attributes getAttributes() {
        if (attributes == null) {
            // Set before reading, so a failed read leaves an empty, non-null set and is not
            // retried.
            attributes = new Attributes();
            try {
                Enumeration<URL> manifests = VersionReader.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
                while (manifests.hasMoreElements()) {
                    URL url = manifests.nextElement();
                    InputStream in = url.openStream();
                    try {
                        Attributes main = new Manifest(in).getMainAttributes();
                        // The first manifest with Server-Version wins, in the class loader's
                        // resource order. Later ones are not read.
                        if (main.getValue(VERSION_KEY) != null) {
                            attributes = main;
                            break;
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                log.warn("Unable to read the version manifest", e);
            }
        }
        return attributes;
    }
}
