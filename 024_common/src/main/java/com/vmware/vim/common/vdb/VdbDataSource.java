/*
 * Provides a JDBC DataSource without pooling: each getConnection call opens a new connection
 * through DriverManager using the URL and credentials of a VdbConfig. Both constructors first load
 * the configured driver class so DriverManager can find it, and the logging and timeout settings
 * are the JVM-wide DriverManager ones.
 */
package com.vmware.vim.common.vdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

public class VdbDataSource implements DataSource {
    private VdbConfig _config;

    /**
     * Build from a named config
     * @param dsName name of config
     * @throws VdbException on any error
     */
    public VdbDataSource(String dsName) throws VdbException {
        if (dsName == null) {
            throw new IllegalArgumentException("null name for data source");
        }

        try {
            // VdbConfig throws IllegalArgumentException when dbtype, driver or url is missing;
            // that lands in the generic catch below and is wrapped.
            _config = new VdbConfig(dsName);

            loadDriver(_config);
        } catch (VdbException e) {
            throw e;
        } catch (Exception e) {
            throw new VdbException("Unable to set up data source " + dsName, e);
        }
    }

    /**
     * Build from a given config
     * @param config the config
     * @throws VdbException on any error
     */
    public VdbDataSource(VdbConfig config) throws VdbException {
        if (config == null) {
            throw new IllegalArgumentException("null config for data source");
        }

        try {
            _config = config;
            // Unlike the name constructor, every failure here, including a missing driver class,
            // is wrapped in a new VdbException.
            loadDriver(_config);
        } catch (Exception e) {
            throw new VdbException("Unable to set up data source "
                    + config.getName(), e);
        }

    }

    private void loadDriver(VdbConfig config) throws ClassNotFoundException {
        // Loading the class runs its static initializer, which is how JDBC drivers register
        // themselves with DriverManager.
        Class.forName(config.getDriverClass());
    }

    @Override
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(_config.getDbUrl(), _config
                .getUserName(), _config.getPassword());
    }

    @Override
    public Connection getConnection(String username, String password)
            throws SQLException {
        // Uses the configured URL but the caller's credentials, ignoring those in the config.
        return DriverManager.getConnection(_config.getDbUrl(), username,
                password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return DriverManager.getLogWriter();
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return DriverManager.getLoginTimeout();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        // This changes the log writer for every DriverManager user in the JVM, not just this data
        // source.
        DriverManager.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        DriverManager.setLoginTimeout(seconds);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
