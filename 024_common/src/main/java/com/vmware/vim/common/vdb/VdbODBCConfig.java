package com.vmware.vim.common.vdb;

import com.vmware.vim.common.DecryptionException;
import com.vmware.vim.common.vdb.odbc.DsnAnalyzer;
import com.vmware.vim.jwinauth.WinUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handle processing of Windows-specific ODBC connection configs
 */
class VdbODBCConfig {
    /**
     * Log instance
     */
    private static final Log _log = LogFactory.getLog(VdbODBCConfig.class);

    /**
     * Registry entry for VCDB key
     */
    private static final String VCDBKEY =
            "SOFTWARE\\VMware, Inc.\\VMware VirtualCenter\\DB";

    /**
     * Process any ODBC properties
     * @param p property bag that contains properties that may indicate ODBC type config
     * @throws VdbException on error decrypting the password
     */
    static void processODBCProperties(Properties p) throws VdbException {
        // 'usevcdb' specifies look up DSN, user name, password in registry
        String usevcstr = (String) p.remove("usevcdb");
        // A missing or non-"true" usevcdb disables registry lookup; the key is removed either way
        // so it never reaches DBCP.
        boolean usevcdb = Boolean.parseBoolean(usevcstr);
        if (usevcdb) {
            String dsn = getRegKey(VCDBKEY, "1");
            String username = getRegKey(VCDBKEY, "2");
            String password = getRegKey(VCDBKEY, "3");

            // Values already in the properties take precedence over registry values.
            if (!p.containsKey("dsn") && dsn != null) {
                p.setProperty("dsn", dsn);
            }
            if (!p.containsKey("username") && username != null) {
                p.setProperty("username", username);
            }
            if (!p.containsKey("password") && password != null) {
                p.setProperty("password", password);
                // A non-empty registry password is stored encrypted
                if (password.length() > 0) {
                    p.setProperty("password.encrypted", "true");
                }
            }
        }

        // 'dsn' can specify the ODBC DSN
        // Analyze the dsn to look up DB config
        String dsn = (String) p.remove("dsn");
        if (dsn != null) {
            DsnAnalyzer analyzer = DsnAnalyzer.analyze(dsn);
            String dbtype = analyzer.getDbType();
            String driverClass = analyzer.getDriverClass();
            String url = analyzer.getUrl();
            // we have to decrypt now, since we need the unencrypted 
            //  password to analyze a url
            try {
                // Decrypting here also removes the flag, so the later call in processProperties
                // does nothing.
                VdbConfig.decryptPassword(p);
            } catch (DecryptionException e) {
                throw new VdbException("Error decrypting password", e);
            }

            if (!p.containsKey("url")) {
                // A test connection is opened only when no explicit url is given; if it fails, the
                // JDBC-ODBC bridge settings replace the analyzed url and driver.
                if (!isConnectableUrl(driverClass, url, p
                        .getProperty("username"), p.getProperty("password"))) {
                    // fallback default to jdbc-odbc bridge
                    if (_log.isWarnEnabled()) {
                        _log.warn("Reverting to JDBC-ODBC bridge.");
                    }
                    analyzer.defaultToJdbcOdbc();
                    url = analyzer.getUrl();
                    driverClass = analyzer.getDriverClass();
                }
            }

            if (!p.containsKey("dbtype")) {
                p.setProperty("dbtype", dbtype);
            }
            if (!p.containsKey("driver")) {
                p.setProperty("driver", driverClass);
            }
            if (!p.containsKey("url")) {
                p.setProperty("url", url);
            }
        }
    }

    private static boolean isConnectableUrl(String driverClass, String url,
            String username, String password) {
        Connection c = null;
        try {
            Class.forName(driverClass);
            // The connection is opened only to prove reachability; it is closed in finally.
            c = DriverManager.getConnection(url, username, password);
            return true;
        } catch (ClassNotFoundException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Driver class :" + driverClass + " not found: "
                        + e.getMessage());
            }
        } catch (SQLException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to get a connection to: " + url
                        + " as username=" + username + " due to: "
                        + e.getMessage());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (SQLException e) {
                    if (_log.isErrorEnabled()) {
                        _log.error("Error closing connection: " + e.getMessage());
                    }
                }
            }
        }
        return false;
    }

    private static String getRegKey(String key, String valueName) {
        return WinUtil.GetHKLMStringRegValue(key, valueName, true);
    }

}
