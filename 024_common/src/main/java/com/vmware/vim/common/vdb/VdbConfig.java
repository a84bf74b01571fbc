package com.vmware.vim.common.vdb;

import com.vmware.vim.common.Decrypter;
import com.vmware.vim.common.DecryptionException;
import com.vmware.vim.common.InstanceSingleton;
import com.vmware.vim.common.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps the connection properties from a vdb config file
 */
public class VdbConfig {
    /** Log instance */
    private static final Log _log = LogFactory.getLog(VdbConfig.class);

    /** Config name */
    private String _name;

    /** DB type */
    private String _dbType;

    /** driver class */
    private String _driverClass;

    /** URL */
    private String _dbUrl;

    /** username */
    private String _userName;

    /** password */
    private String _password;

    /** Any other dbcp properties we might want */
    private Properties _otherProperties;

    /**
     * Instantiate an instance from a named configuration
     * using the default properties file =  configName.properties
     * @param configName name of the config
     * @throws VdbException
     */
    public VdbConfig(String configName) throws VdbException {
        // The file name is the config name plus ".properties", resolved against the common config
        // directory because it is relative.
        this(configName, configName + ".properties", null);
    }

    /**
     * Instantiate an instance from a named configuration
     * @param configName name of the config
     * @param propertyFile location of the property file (absolute or relative
     * to the common config
     * @throws VdbException
     */
    public VdbConfig(String configName, String propertyFile)
            throws VdbException {
        this(configName, propertyFile, null);
    }

    /**
     * Instantiate an instance from a named configuration
     * using only the given properties, without a properties file
     * @param configName name of the config
     * @param properties the configuration properties
     * @throws VdbException
     */
    public VdbConfig(String configName, Properties properties)
            throws VdbException {
        // A null propertyFile skips file loading entirely, so only the given properties are used.
        this(configName, null, properties);
    }

    /**
     * Instantiate an instance from a named configuration
     * @param configName name of the config
     * @param propertyFile location of the property file (absolute or relative to the common config
     * @param overrideProperties properties to overlay on top
     * @throws VdbException
     */
    public VdbConfig(String configName, String propertyFile,
            Properties overrideProperties) throws VdbException {
        // A blank name is rejected with an unchecked exception, not VdbException; surrounding
        // whitespace is trimmed before storing.
        if (configName == null || configName.trim().length() == 0) {
            throw new IllegalArgumentException("Null or empty config name");
        }
        _name = configName.trim();

        // Attempt to load the file properties
        Properties props = new Properties();

        if (propertyFile != null) {
            // Try to load the properties
            if (!(new File(propertyFile)).isAbsolute()) {
                // Relative paths are resolved through the platform's common config location;
                // absolute paths are used as given.
                propertyFile = Platform.platform
                        .getCommonConfigFile(propertyFile);
            }
            FileInputStream propertyFileInput = null;
            try {
                propertyFileInput = new FileInputStream(propertyFile);
                props.load(propertyFileInput);
            } catch (FileNotFoundException e) {
                // A missing file is fatal; there is no fallback to override properties alone.
                throw new VdbException("Unable to open properties file "
                        + propertyFile, e);
            } catch (IOException e) {
                throw new VdbException("I/O Error reading properties file "
                        + propertyFile, e);
            } finally {
                if (propertyFileInput != null) {
                    try {
                        // The close failure is ignored so that it cannot mask the exception thrown
                        // from the try block.
                        propertyFileInput.close();
                    } catch (IOException e) {
                        // unlikely
                    }
                }
            }
        }

        // Only override names are logged, never their values, so passwords given as overrides stay
        // out of the log.
        if (_log.isInfoEnabled()) {
            _log.info("Config name=" + configName);
            _log.info("Property file=" + propertyFile);
            _log.info("Loaded url from props="
                    + props.getProperty("url", "<not set>"));
            _log.info("Overrides=");
            if (overrideProperties != null) {
                Enumeration<?> names = overrideProperties.propertyNames();
                while (names.hasMoreElements()) {
                    _log.info(" prop:" + names.nextElement());
                }
            }
        }

        // overlay any properties we were given
        try {
            if (overrideProperties != null) {
                // Overrides are applied before ODBC and required-key processing, so an override
                // can supply or replace dbtype, driver, url or password.
                props.putAll(overrideProperties);
            }

            // process for ODBC type properties
            VdbODBCConfig.processODBCProperties(props);

            // Now process the properties
            processProperties(props);

        } catch (DecryptionException e) {
            throw new VdbException("Error decrypting password", e);
        }

        // After processing, the removed keys dbtype, driver, url, username, password and
        // password.encrypted are gone; the remaining properties go on to DBCP.
        _otherProperties = props;
    }

    /**
     * @return name
     */
    public String getName() {
        return _name;
    }

    /**
     * @return database type
     */
    public String getDbType() {
        return _dbType;
    }

    /**
     * @return jdbc driver class name
     */
    public String getDriverClass() {
        return _driverClass;
    }

    /**
     * @return jdbc URL
     */
    public String getDbUrl() {
        return _dbUrl;
    }

    /**
     * @return user name
     */
    public String getUserName() {
        return _userName;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @return properties that can be passed to commons dbcp
     */
    public Properties getOtherProperties() {
        return _otherProperties;
    }

    /**
     * Modifies the given properties to decrypt a password if present.
     * Specifically, it looks for properties "password.encrypted" and "password"
     * If password.encrypted is true, then 'password' is decrypted and reset
     * @param p properties to modify
     * @throws com.vmware.vim.common.DecryptionException
     */
    static void decryptPassword(Properties p) throws DecryptionException {
        // Determine if the password is encrypted
        // If it is, then decrypt it

        Object passwordEncrypted = p.getProperty("password.encrypted");
        // Nothing is done unless password.encrypted parses as true; for example "TRUE" decrypts
        // and "yes" does not.
        if (passwordEncrypted == null)
            return;

        if (!Boolean.valueOf((String) passwordEncrypted))
            return;

        String encPassword = p.getProperty("password");
        if (encPassword == null)
            return;

        // Get the decrypter
        Decrypter decrypter = InstanceSingleton.createDecrypter();
        // The result is decoded with the platform default charset.
        String password = new String(decrypter.decrypt(encPassword));

        // change the property to be plain
        p.remove("password.encrypted");
        // Removing the flag makes a second call a no-op, which matters because both the ODBC step
        // and processProperties call this method.
        p.setProperty("password", password);

    }

    /**
     * The required keys are checked in order dbtype, driver, url, and the first missing one raises
     * IllegalArgumentException; username and password may be absent and stay null.
     */
    private void processProperties(Properties p) throws DecryptionException {
        // process the dbcp props from a local props file
        _dbType = (String) p.remove("dbtype");// Not a dbcp property
        if (_dbType == null) {
            throw new IllegalArgumentException("dbtype not specified for "
                    + _name);
        }

        // pull out the url, driver, username, password
        _driverClass = (String) p.remove("driver");
        if (_driverClass == null) {
            throw new IllegalArgumentException("driver not specified for "
                    + _name);
        }
        _dbUrl = (String) p.remove("url");
        if (_dbUrl == null) {
            throw new IllegalArgumentException("url not specified for "
                    + _name);
        }

        // Decrypt password if necessary
        decryptPassword(p);

        // Finally extract username, password
        _userName = (String) p.remove("username");
        _password = (String) p.remove("password");
    }
}
