package ch.dunes.util;

import java.io.File;

/**
 * Paths of the installation. The install folder comes from the system property
 * {@code ch.dunes.install-path} (default: the working folder).
 */
public final class VSOPathConstants {

    public static final String INSTALL_PATH_PROPERTY = "ch.dunes.install-path";

    private static final String APP_SERVER_DIR = "app-server";
    private static final String CONF_DIR = APP_SERVER_DIR + "/conf";

    private VSOPathConstants() {
    }

    public static String getInstallPath() {
        String path = System.getProperty(INSTALL_PATH_PROPERTY);
        if (path == null || path.trim().length() == 0) {
            // The absolute form of "." ends in "/.", so its parent is the working folder itself.
            path = new File(".").getAbsoluteFile().getParent();
        }
        // Forward slashes keep the "/" joins below uniform on Windows.
        return path.replace('\\', '/');
    }

    public static String getAppServerPath() {
        return getInstallPath() + "/" + APP_SERVER_DIR;
    }

    /**
     * The server settings file, relative to the install folder.
     */
    public static String getConfigFile() {
        // Only this path is relative, so the caller must resolve it against the install folder.
        return CONF_DIR + "/vmo.properties";
    }

    public static String getKeystoreFile() {
        return getInstallPath() + "/" + CONF_DIR + "/security/jssecacerts";
    }

    public static String getPasswordEncryptorFileName() {
        return getInstallPath() + "/" + CONF_DIR + "/passwordenkryptor.key";
    }

    public static String getSSOPropertyFileName() {
        return getInstallPath() + "/" + CONF_DIR + "/sso.properties";
    }

    public static String getEmbeddedDatabaseFallbackLicensePath() {
        return getInstallPath() + "/" + CONF_DIR + "/embedded-db-license.xml";
    }
}
