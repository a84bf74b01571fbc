package com.vmware.o11n.configuration.postinstaller;

import java.util.Properties;

/**
 * The installer's property file together with the secrets given on the command line, which are
 * available as the settings {@link #LICENSE}, {@link #SSO_ADMIN_PASSWORD},
 * {@link #VC_LOGIN_PASSWORD} and {@link #DB_PASSWORD}.
 */
public class InstallerProperties implements I_Properties {

    public static final String LICENSE = "VC_License_key";
    public static final String SSO_ADMIN_PASSWORD = "SSO_ADMIN_P";
    public static final String VC_LOGIN_PASSWORD = "VC_LOGIN_P";
    public static final String DB_PASSWORD = "DB_USER_P";

    private final Properties properties;

    public InstallerProperties(Properties properties, String license, String ssoAdminPassword,
            String vcLoginPassword, String dbPassword) {
        // The entries are copied into a new Properties, so the secrets set below are never added
        // to the caller's object.
        this.properties = new Properties();
        this.properties.putAll(properties);
        // Set after the copy, so a non-empty argument overrides the same key from the file; a null
        // or empty one keeps the file's value.
        setIfPresent(LICENSE, license);
        setIfPresent(SSO_ADMIN_PASSWORD, ssoAdminPassword);
        setIfPresent(VC_LOGIN_PASSWORD, vcLoginPassword);
        setIfPresent(DB_PASSWORD, dbPassword);
    }

    private void setIfPresent(String key, String value) {
        // An empty string counts as absent.
        if (value != null && value.length() > 0) {
            properties.setProperty(key, value);
        }
    }

    @Override
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
