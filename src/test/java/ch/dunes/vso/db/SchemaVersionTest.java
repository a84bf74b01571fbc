package ch.dunes.vso.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.UUID;

import org.junit.Test;

/** The database installer's schema checks: connection, installed version and update path. */
public class SchemaVersionTest {

    /**
     * A new in-memory HSQLDB for each test instance, so tests share no tables.
     */
    private final String url = "jdbc:hsqldb:mem:" + UUID.randomUUID();

    /**
     * The scripts are looked up where there are none, so every update step lacks its script.
     */
    private final GenericDBInstaller installer = new GenericDBInstaller("org.hsqldb.jdbc.JDBCDriver", url, "SA", "") {
        @Override
        protected String getSqlScriptsPath(Class<? extends Connection> jdbcDriverClass) {
            return "ch/dunes/vso/db/sqlscripts/none";
        }
    };

    @Test
    public void installedVersionMustMatchTheCurrentOne() throws Exception {
        installer.testConnection();
        // Empty database: code 10, install needed.
        assertCode(10L, "check");
        sql("create table VSO_ConfigItem (id varchar(40), itemValue varchar(40))",
                "insert into VSO_ConfigItem values ('item_db_version', '1.61')");
        // A version only in VSO_ConfigItem is not the installed one: code 9, not success.
        assertCode(9L, "check");
        sql("create table VMO_ConfigItem (id varchar(40), itemValue varchar(40))",
                "insert into VMO_ConfigItem values ('item_db_version', '" + DBInstaller.CURR_DB_VERSION + "')");
        // Passes once VMO_ConfigItem holds the current version.
        installer.testInstalledDB();
    }

    @Test
    public void updateNeedsAnOlderVersionAndAScriptForEachStep() throws Exception {
        // Without any version table the update refuses with code 4.
        assertCode(4L, "update");
        // updateDB reads the version from ConfigItem, the table without a prefix.
        sql("create table ConfigItem (id varchar(40), itemValue varchar(40))",
                "insert into ConfigItem values ('item_db_version', '1.61')");
        try {
            installer.updateDB();
            fail("an update without scripts ran");
        } catch (DatabaseException e) {
            // The step after 1.61 is 1.62; without its script the update stops here and changes
            // nothing.
            assertEquals("Update database from version '1.61' to version '1.62' is not supported", e.getMessage());
        }
        sql("update ConfigItem set itemValue = '" + DBInstaller.CURR_DB_VERSION + "'");
        // Already at the current version: code 5, nothing to update.
        assertCode(5L, "update");
    }

    @Test
    public void unreachableDatabaseIsReported() throws Exception {
        // Port 0 takes a free port; closing the socket leaves nothing listening there, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        String unreachable = "jdbc:hsqldb:hsql://localhost:" + socket.getLocalPort() + "/none";
        socket.close();
        GenericDBInstaller nowhere = new GenericDBInstaller("org.hsqldb.jdbc.JDBCDriver", unreachable, "SA", "") {
            @Override
            protected String getSqlScriptsPath(Class<? extends Connection> jdbcDriverClass) {
                return "none";
            }
        };
        try {
            nowhere.testConnection();
            fail("an unreachable database was accepted");
        } catch (DatabaseException e) {
            assertEquals(6L, e.getErrorCode());
        }
    }

    /**
     * "check" runs testInstalledDB, any other action updateDB; either must throw with the code.
     */
    private void assertCode(long code, String action) throws Exception {
        try {
            if (action.equals("check")) {
                installer.testInstalledDB();
            } else {
                installer.updateDB();
            }
            fail(action + " passed");
        } catch (DatabaseException e) {
            assertEquals(e.getMessage(), code, e.getErrorCode());
        }
    }

    private void sql(String... statements) throws Exception {
        Connection connection = DriverManager.getConnection(url, "SA", "");
        for (String statement : statements) {
            connection.createStatement().execute(statement);
        }
        connection.close();
    }
}
