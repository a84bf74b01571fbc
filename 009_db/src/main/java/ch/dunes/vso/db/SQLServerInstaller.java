package ch.dunes.vso.db;

import java.sql.Connection;

/**
 * Installs and updates the server schema on Microsoft SQL Server (jTDS driver), with the scripts of
 * ch/dunes/vso/db/sqlscripts/sqlserver2005.
 */
public class SQLServerInstaller extends GenericDBInstaller {

    private static final String SQL_SCRIPTS_PATH = "ch/dunes/vso/db/sqlscripts/sqlserver2005";

    public SQLServerInstaller(String connectionString, String userName, String password) {
        // The SQL Server driver constant of the tools JDBCHelper fixes the driver for this
        // installer.
        super(ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_SQLSERVER, connectionString, userName, password);
    }

    @Override
    protected String getSqlScriptsPath(Class<? extends Connection> jdbcDriverClass) {
        // The same folder is used whatever driver class is passed in.
        return SQL_SCRIPTS_PATH;
    }
}
