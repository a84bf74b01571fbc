package ch.dunes.util.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.VSOPathConstants;

/**
 * Reads and writes the server's datasource settings. They are kept as an XML properties file
 * (conf/datasource.xml of the application server) with the password encrypted.
 */
public final class DatasourceConnectionUtil {

    private static final Logger log = LoggerFactory.getLogger(DatasourceConnectionUtil.class);

    public static final String DATASOURCE_FILE_NAME = "datasource.xml";

    public static final String KEY_DRIVER = "hibernate.connection.driver_class";
    public static final String KEY_URL = "hibernate.connection.url";
    public static final String KEY_USER = "hibernate.connection.username";
    /**
     * Under this key the stored value is the encrypted password, never the clear one.
     */
    public static final String KEY_PASSWORD = "encoded.hibernate.connection.password";
    public static final String KEY_DIALECT = "hibernate.dialect";

    /**
     * Driver names are compared exactly and case-sensitively; both names are listed.
     */
    private static final String[] CHECKPOINT_DRIVERS = { "org.hsqldb.jdbc.JDBCDriver", "org.hsqldb.jdbcDriver" };

    private DatasourceConnectionUtil() {
    }

    /**
     * @return the file the datasource settings are kept in
     */
    public static File getDatasourceFile() {
        return new File(VSOPathConstants.getAppServerPath() + "/conf/" + DATASOURCE_FILE_NAME);
    }

    /**
     * Reads the settings from the datasource file.
     */
    public static DatasourceInformation getDatasourceInformation() throws IOException {
        return getDatasourceInformation(null);
    }

    /**
     * Reads the settings from the given stream (XML properties), or from the datasource file when
     * the stream is null. The stream is not closed.
     */
    public static DatasourceInformation getDatasourceInformation(InputStream in) throws IOException {
        Properties props = new Properties();
        if (in != null) {
            // A stream given by the caller is read but left open.
            props.loadFromXML(in);
        } else {
            File file = getDatasourceFile();
            log.debug("Reading datasource from " + file.getAbsolutePath());
            InputStream fileIn = new FileInputStream(file);
            try {
                props.loadFromXML(fileIn);
            } finally {
                fileIn.close();
            }
        }
        // Keys missing from the file give null driver, URL or user.
        DatasourceInformation info = new DatasourceInformation(props.getProperty(KEY_DRIVER), props.getProperty(KEY_URL),
                props.getProperty(KEY_USER), EncryptHelper.decrypt(props.getProperty(KEY_PASSWORD)));
        // A missing dialect becomes "", the same default DatasourceInformation uses.
        info.setHibernateDialect(props.getProperty(KEY_DIALECT, ""));
        return info;
    }

    /**
     * Writes the settings to the given stream, or to the datasource file when the stream is null.
     * The stream is not closed.
     */
    public static void saveDatasourceInformation(DatasourceInformation info, OutputStream out) throws IOException {
        Properties props = new Properties();
        // Null values are skipped because Properties rejects them with a NullPointerException.
        setIfNotNull(props, KEY_DRIVER, info.getDriver());
        setIfNotNull(props, KEY_URL, info.getUrl());
        setIfNotNull(props, KEY_USER, info.getUser());
        // Only the encrypted form of the password is written.
        setIfNotNull(props, KEY_PASSWORD, EncryptHelper.encrypt(info.getPassword()));
        setIfNotNull(props, KEY_DIALECT, info.getHibernateDialect());
        if (out != null) {
            props.storeToXML(out, "Datasource");
        } else {
            File file = getDatasourceFile();
            File dir = file.getParentFile();
            // The conf folder is created when missing; if that fails, nothing is written.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dir.getAbsolutePath());
            }
            // An existing file is truncated and fully replaced.
            OutputStream fileOut = new FileOutputStream(file);
            try {
                props.storeToXML(fileOut, "Datasource");
            } finally {
                fileOut.close();
            }
            log.debug("Datasource saved to " + file.getAbsolutePath());
        }
    }

    /**
     * @return true for the drivers of embedded databases, whose data must be written to disk with a
     *         CHECKPOINT statement (HSQLDB)
     */
    public static boolean isCheckpointForDatabaseNeeded(String driverClassName) {
        // An unknown or null driver counts as not embedded, so no CHECKPOINT is sent.
        if (driverClassName == null) {
            return false;
        }
        for (String driver : CHECKPOINT_DRIVERS) {
            if (driver.equals(driverClassName)) {
                return true;
            }
        }
        return false;
    }

    private static void setIfNotNull(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
