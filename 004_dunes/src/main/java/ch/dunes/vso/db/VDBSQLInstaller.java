/*
 * Adapts the generic database installer to connect through a DSN-based data source.
 * connectJdbcHelper wraps the stored connection string and credentials in a VdbDataSource, and
 * getSqlScriptsPath picks a classpath script folder from the package of the JDBC connection class.
 * The install is reported as non-transactional.
 */
package ch.dunes.vso.db;

import ch.dunes.util.jdbc.VDBDriver;
import ch.dunes.vso.db.util.JDBCHelper;

import com.vmware.vim.common.vdb.VdbConfig;
import com.vmware.vim.common.vdb.VdbDataSource;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

public class VDBSQLInstaller extends GenericDBInstaller {
    private enum ConnectionType {
        ORACLE, MICROSOFT, DB2, UNSUPPORTED
    }

    /**
     * The URL is reduced to its DSN here; the constructor stores whatever string it receives as
     * the connection string.
     */
    public static VDBSQLInstaller createInstance(String url, String username, String password) {
        final String dsn = VDBDriver.extractDSNFromConnectionURL(url);
        return new VDBSQLInstaller(dsn, username, password);
    }

    public VDBSQLInstaller(final String connectionString, final String userName, final String password) {
        super("", connectionString, userName, password);
    }

    /**
     * Matches on package prefix only: a driver class in "oracle.jdbc" gives ORACLE, one under
     * "com.ibm" gives DB2, and anything unmatched gives UNSUPPORTED.
     */
    public ConnectionType getConnectionType(Class<? extends Connection> connection) {
        String pack = connection.getPackage().getName();
        if (pack.startsWith("com.microsoft")) {
            return ConnectionType.MICROSOFT;
        } else if (pack.startsWith("com.oracle") || pack.startsWith("oracle")) {
            return ConnectionType.ORACLE;
        } else if (pack.startsWith("com.ibm")) {
            return ConnectionType.DB2;
        } else {
            return ConnectionType.UNSUPPORTED;
        }
    }

    @Override
    protected void connectJdbcHelper(final JDBCHelper jdbcHelper) throws Exception {
        final Properties p = new Properties();
        p.setProperty("dsn", connectionString);
        p.setProperty("username", userName);
        // A null password leaves the property unset, but null is still passed on to connect below.
        if (password != null) {
            p.setProperty("password", password);
        }
        final DataSource dataSource = new VdbDataSource(new VdbConfig("vcdb", p));
        jdbcHelper.connect(dataSource, userName, password);
    }

    @Override
    protected String getSqlScriptsPath(Class<? extends Connection> connectionClass) {
        final ConnectionType type = getConnectionType(connectionClass);
        if(type == ConnectionType.MICROSOFT) {
            return "ch/dunes/vso/db/sqlscripts/sqlserver2005";
        } else if(type == ConnectionType.ORACLE) {
            return "ch/dunes/vso/db/sqlscripts/oracle";
        } else {
            // Reached for DB2 as well as UNSUPPORTED, so only SQL Server and Oracle drivers get a
            // script path.
            throw new UnsupportedOperationException("Your DB is not support not implemented yet " + connectionClass);
        }
    }

    @Override
    protected boolean isTransactionalInstall() {
        return false;
    }
}
