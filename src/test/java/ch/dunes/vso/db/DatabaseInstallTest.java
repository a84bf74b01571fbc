package ch.dunes.vso.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The installers on a new, empty PostgreSQL and MariaDB database: "install needed", install,
 * installed; a wrong password is refused. The servers are set by TEST_PG_URL / TEST_MYSQL_URL
 * (with _USER and _PASSWORD: a user that may create databases), as .ci/run does; a test whose
 * server does not answer is skipped.
 */
public class DatabaseInstallTest {

    private interface Installer {
        GenericDBInstaller create(String url, String user, String password);
    }

    /**
     * Each database made here, as {admin URL, user, password, name}, so dropDatabases removes it
     * even after a failed assertion.
     */
    private final List<String[]> created = new ArrayList<String[]>();

    @Test
    public void installCycleOnPostgreSQL() throws Exception {
        // PostgreSQL needs a database to connect to, so the admin connection opens "postgres".
        installCycle("TEST_PG", "jdbc:postgresql://localhost:5432/", "postgres", "", PostgreSQLInstaller::new);
    }

    @Test
    public void installCycleOnMariaDB() throws Exception {
        // MariaDB connects to the server without a database; utf8mb4 gives the new database full
        // Unicode.
        installCycle("TEST_MYSQL", "jdbc:mysql://localhost:3306/", "", " character set utf8mb4", MySQLInstaller::new);
    }

    private void installCycle(String setting, String defaultUrl, String adminDb, String options, Installer installer)
            throws Exception {
        String server = setting(setting + "_URL", defaultUrl);
        String user = setting(setting + "_USER", "vmo");
        String password = setting(setting + "_PASSWORD", "vmo");
        // A new name for each run, so runs on one server do not meet; it goes unquoted into the
        // SQL.
        String name = "vmo_test_" + Long.toString(System.nanoTime(), 36);
        try (Connection admin = DriverManager.getConnection(server + adminDb, user, password)) {
            admin.createStatement().execute("create database " + name + options);
            // Recorded only after the create succeeded, so the drop never names a database that is
            // not there.
            created.add(new String[] {server + adminDb, user, password, name});
        } catch (SQLException e) {
            // SQL state class 08 is a connection exception: only then is the test skipped. Any
            // other failure, or a null state ("null"), still fails it.
            Assume.assumeTrue(setting + "_URL " + server + " does not answer (" + e.getMessage()
                    + "): .ci/run starts one, or set " + setting + "_URL, _USER, _PASSWORD", !String.valueOf(e.getSQLState()).startsWith("08"));
            throw e;
        }
        String url = server + name;

        GenericDBInstaller db = installer.create(url, user, password);
        // A database without the schema: code 10, install needed.
        assertCode(10L, db);
        db.installDB();
        db.testInstalledDB();
        try (Connection con = DriverManager.getConnection(url, user, password);
                ResultSet tables = con.getMetaData().getTables(con.getCatalog(), null, "vmo%", new String[] {"TABLE"})) {
            int count = 0;
            while (tables.next()) {
                count++;
            }
            // Counts tables named "vmo..." in this connection's catalog; 42 must follow the create
            // script.
            assertEquals("tables of the create script", 42, count);
        }

        // A wrong password must answer code 6, the code for a refused connection.
        assertCode(6L, installer.create(url, user, password + "-wrong"));
    }

    /**
     * Passes only when the check throws a DatabaseException with this code.
     */
    private static void assertCode(long code, GenericDBInstaller db) {
        try {
            db.testInstalledDB();
            fail("the check passed");
        } catch (DatabaseException e) {
            assertEquals(e + " / " + e.getCause(), code, e.getErrorCode());
        }
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getenv(name);
        return value != null ? value : defaultValue;
    }

    /**
     * A failing drop throws and leaves the databases after it in place.
     */
    @After
    public void dropDatabases() throws SQLException {
        for (String[] db : created) {
            try (Connection admin = DriverManager.getConnection(db[0], db[1], db[2])) {
                admin.createStatement().execute("drop database " + db[3]);
            }
        }
    }
}
