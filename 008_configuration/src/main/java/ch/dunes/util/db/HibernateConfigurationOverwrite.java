package ch.dunes.util.db;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The database settings of a database plug-in, read from its configuration file. The mode
 * ({@code ch.dunes.hibernate.overwrite}) is "buildin" (the plug-in's own settings), "vso" (the
 * server's database) or "custom" (the {@code hibernate.*} settings of the file).
 */
public class HibernateConfigurationOverwrite {

    public static final String MODE_KEY = "ch.dunes.hibernate.overwrite";
    public static final String MODE_BUILDIN = "buildin";
    public static final String MODE_VSO = "vso";
    public static final String MODE_CUSTOM = "custom";

    private final Properties properties = new Properties();

    /**
     * Reads the configuration file (XML properties).
     */
    public void load(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            // Cleared first, so keys from an earlier load never remain.
            properties.clear();
            properties.loadFromXML(in);
        } finally {
            in.close();
        }
    }

    /**
     * True when the plug-in does not use its own settings.
     */
    public boolean isOverwrite() {
        String mode = properties.getProperty(MODE_KEY);
        // Modes compare ignoring case. A missing or unknown mode acts like buildin.
        return MODE_VSO.equalsIgnoreCase(mode) || MODE_CUSTOM.equalsIgnoreCase(mode);
    }

    /**
     * The Hibernate connection settings to use instead of the plug-in's own: those of the file in
     * custom mode, the server database's in vso mode; empty otherwise.
     */
    public Properties getOverwriteProperties() throws IOException {
        Properties result = new Properties();
        String mode = properties.getProperty(MODE_KEY);
        if (MODE_CUSTOM.equalsIgnoreCase(mode)) {
            // Only hibernate.* keys are copied; the mode key and all other keys stay out.
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith("hibernate.")) {
                    result.setProperty(key, properties.getProperty(key));
                }
            }
        } else if (MODE_VSO.equalsIgnoreCase(mode)) {
            DatasourceInformation info = DatasourceConnectionUtil.getDatasourceInformation();
            setIfNotNull(result, "hibernate.connection.driver_class", info.getDriver());
            setIfNotNull(result, "hibernate.connection.url", info.getUrl());
            setIfNotNull(result, "hibernate.connection.username", info.getUser());
            setIfNotNull(result, "hibernate.connection.password", info.getPassword());
            // The dialect is derived from the URL. For an unknown database the key is left out.
            setIfNotNull(result, "hibernate.dialect", getHibernateDialectForURL(info.getUrl()));
        }
        return result;
    }

    /**
     * Properties rejects null values, so missing values are skipped instead of stored.
     */
    private static void setIfNotNull(Properties properties, String key, String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    /**
     * The Hibernate dialect for a JDBC URL, or null for an unknown database.
     */
    public static String getHibernateDialectForURL(String url) {
        if (url == null) {
            return null;
        }
        // Prefixes compare lower-cased, so "JDBC:Oracle:" matches too.
        String lower = url.toLowerCase();
        if (lower.startsWith("jdbc:oracle:")) {
            return "org.hibernate.dialect.Oracle10gDialect";
        }
        // The jTDS and the Microsoft driver URLs get the same dialect.
        if (lower.startsWith("jdbc:jtds:sqlserver:") || lower.startsWith("jdbc:sqlserver:")) {
            return "org.hibernate.dialect.SQLServer2008Dialect";
        }
        if (lower.startsWith("jdbc:postgresql:")) {
            return "org.hibernate.dialect.PostgreSQL82Dialect";
        }
        // MariaDB URLs use the MySQL dialect.
        if (lower.startsWith("jdbc:mysql:") || lower.startsWith("jdbc:mariadb:")) {
            return "org.hibernate.dialect.MySQL5InnoDBDialect";
        }
        if (lower.startsWith("jdbc:hsqldb:")) {
            return "org.hibernate.dialect.HSQLDialect";
        }
        return null;
    }
}
