package ch.dunes.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One JDBC connection to the database described by a {@link DatasourceInformation} (usually read
 * from the datasource file by {@link DatasourceConnectionUtil}).
 */
public class DatasourceConnectionFromXmlFile {

    private static final Logger log = LoggerFactory.getLogger(DatasourceConnectionFromXmlFile.class);

    private final DatasourceInformation datasourceInformation;

    private Connection connection;

    public DatasourceConnectionFromXmlFile(DatasourceInformation datasourceInformation) {
        this.datasourceInformation = datasourceInformation;
    }

    public DatasourceInformation getDatasourceInformation() {
        return datasourceInformation;
    }

    /**
     * Opens a new connection, closing the one opened before if any. Drivers implementing
     * {@link DatasourceConnectionFactory} open it themselves; the others go through the
     * {@link DriverManager}.
     */
    public synchronized Connection connect() throws Exception {
        // The previous connection is closed first, with the embedded checkpoint, so reconnecting
        // never leaves it open.
        close();
        String driver = datasourceInformation.getDriver();
        if (driver == null) {
            throw new SQLException("No JDBC driver in the datasource settings");
        }
        // Loading the class runs the driver's static initializer, which registers a plain JDBC
        // driver with the DriverManager used below.
        Class<?> driverClass = Class.forName(driver);
        if (DatasourceConnectionFactory.class.isAssignableFrom(driverClass)) {
            // The driver class needs an accessible no-argument constructor. Reflection failures
            // propagate to the caller.
            DatasourceConnectionFactory factory = (DatasourceConnectionFactory) driverClass.newInstance();
            connection = factory.newConnection(datasourceInformation);
        } else {
            connection = DriverManager.getConnection(datasourceInformation.getUrl(), datasourceInformation.getUser(),
                    datasourceInformation.getPassword());
        }
        // A factory may return null, and that is turned into an error here. The DriverManager path
        // throws instead of returning null.
        if (connection == null) {
            throw new SQLException("No connection to " + datasourceInformation.getUrl());
        }
        return connection;
    }

    /**
     * @return the open connection, opened first if needed
     */
    public synchronized Connection getConnection() throws Exception {
        // A connection closed elsewhere is replaced by a fresh one, not returned.
        if (connection == null || connection.isClosed()) {
            return connect();
        }
        return connection;
    }

    /**
     * Closes the connection; an embedded database is checkpointed first so that its files are
     * up to date.
     */
    public synchronized void close() {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.isClosed()) {
                if (datasourceInformation.isEmbeddedDatabase()) {
                    java.sql.Statement statement = connection.createStatement();
                    try {
                        // The embedded database is written to its files before the connection goes
                        // away.
                        statement.execute("CHECKPOINT");
                    } finally {
                        statement.close();
                    }
                }
                connection.close();
            }
        } catch (SQLException e) {
            // Close failures are only logged, so callers of connect() are not stopped by a broken
            // old connection.
            log.warn("Error closing connection to " + datasourceInformation.getUrl() + ": " + e.getMessage());
        } finally {
            // The field is reset even when closing failed, so the next getConnection() opens a new
            // connection.
            connection = null;
        }
    }
}
