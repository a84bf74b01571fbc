package ch.dunes.vso.db;

import java.sql.Connection;

/**
 * Installs and updates the server schema on PostgreSQL, with the scripts of
 * ch/dunes/vso/db/sqlscripts/postgresql.
 */
public class PostgreSQLInstaller extends GenericDBInstaller {

    private static final String SQL_SCRIPTS_PATH = "ch/dunes/vso/db/sqlscripts/postgresql";

    public PostgreSQLInstaller(String connectionString, String userName, String password) {
        // The PostgreSQL driver constant of the tools JDBCHelper fixes the driver for this
        // installer.
        super(ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_POSTGRESQL, connectionString, userName, password);
    }

    @Override
    protected String getSqlScriptsPath(Class<? extends Connection> jdbcDriverClass) {
        // The same folder is used whatever driver class is passed in.
        return SQL_SCRIPTS_PATH;
    }
}
