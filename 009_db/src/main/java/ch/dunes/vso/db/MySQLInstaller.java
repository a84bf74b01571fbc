package ch.dunes.vso.db;

import java.sql.Connection;

/**
 * Installs and updates the server schema on MySQL, with the scripts of
 * ch/dunes/vso/db/sqlscripts/mysql.
 */
public class MySQLInstaller extends GenericDBInstaller {

    private static final String SQL_SCRIPTS_PATH = "ch/dunes/vso/db/sqlscripts/mysql";

    public MySQLInstaller(String connectionString, String userName, String password) {
        // The MySQL driver constant of the tools JDBCHelper fixes the driver for this installer.
        super(ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_MYSQL, connectionString, userName, password);
    }

    @Override
    protected String getSqlScriptsPath(Class<? extends Connection> jdbcDriverClass) {
        // The same folder is used whatever driver class is passed in, because the driver is fixed
        // by the constructor.
        return SQL_SCRIPTS_PATH;
    }

    /**
     * DDL statements commit on their own here, so the install cannot be rolled back.
     */
    @Override
    protected boolean isTransactionalInstall() {
        return false;
    }
}
