/*
 * Offers four operations for each of four database kinds: a connection test, an installed-version
 * check, a schema install and a schema update. Each method builds a new installer for its kind
 * from the given connection string, user name and password, makes one call on it, and then drops
 * it. No state is kept between calls, so they can be made in any order. Every method declares
 * DatabaseException and passes on whatever the installer call throws, since nothing here catches
 * it.
 */
package ch.dunes.vso.db;

public class DBInstaller {
	/**
	 * Schema version the code expects. GenericDBInstaller.testInstalledDB() needs the stored
	 * version string to equal this exactly, so a stored "1.630" would be a mismatch.
	 * GenericDBInstaller's no-argument updateDB() also upgrades towards this version.
	 */
	public static final String	CURR_DB_VERSION		= "1.63";

	/**
	 * The four Oracle methods differ only in which operation they call on the fresh
	 * OracleInstaller. The installer is discarded after that one call.
	 */
	public void testOracleConnection(String connectionString, String userName, String password) throws DatabaseException {
		OracleInstaller aOracleInstaller = new OracleInstaller(connectionString, userName, password);
		aOracleInstaller.testConnection();
	}

	public void testOracleInstalledDB(String connectionString, String userName, String password) throws DatabaseException {
		OracleInstaller aOracleInstaller = new OracleInstaller(connectionString, userName, password);
		aOracleInstaller.testInstalledDB();
	}

	public void installOracleDB(String connectionString, String userName, String password) throws DatabaseException {
		OracleInstaller aOracleInstaller = new OracleInstaller(connectionString, userName, password);
		aOracleInstaller.installDB();
	}

	public void updateOracleDB(String connectionString, String userName, String password) throws DatabaseException {
		OracleInstaller aOracleInstaller = new OracleInstaller(connectionString, userName, password);
		aOracleInstaller.updateDB();
	}

	/**
	 * Same four operations as the Oracle group, routed to a new SQLServerInstaller on each call.
	 */
	public void testSQLServerConnection(String connectionString, String userName, String password) throws DatabaseException {
		SQLServerInstaller aSQLServerInstaller = new SQLServerInstaller(connectionString, userName, password);
		aSQLServerInstaller.testConnection();
	}

	public void testSQLServerInstalledDB(String connectionString, String userName, String password) throws DatabaseException {
		SQLServerInstaller aSQLServerInstaller = new SQLServerInstaller(connectionString, userName, password);
		aSQLServerInstaller.testInstalledDB();
	}

	public void installSQLServerDB(String connectionString, String userName, String password) throws DatabaseException {
		SQLServerInstaller aSQLServerInstaller = new SQLServerInstaller(connectionString, userName, password);
		aSQLServerInstaller.installDB();
	}

	public void updateSQLServerDB(String connectionString, String userName, String password) throws DatabaseException {
		SQLServerInstaller aSQLServerInstaller = new SQLServerInstaller(connectionString, userName, password);
		aSQLServerInstaller.updateDB();
	}

	/**
	 * Same four operations, routed to a new MySQLInstaller on each call.
	 */
	public void testMySQLConnection(String connectionString, String userName, String password) throws DatabaseException {
		MySQLInstaller aMySQLInstaller = new MySQLInstaller(connectionString, userName, password);
		aMySQLInstaller.testConnection();
	}

	public void testMySQLInstalledDB(String connectionString, String userName, String password) throws DatabaseException {
		MySQLInstaller aMySQLInstaller = new MySQLInstaller(connectionString, userName, password);
		aMySQLInstaller.testInstalledDB();
	}

	public void installMySQLDB(String connectionString, String userName, String password) throws DatabaseException {
		MySQLInstaller aMySQLInstaller = new MySQLInstaller(connectionString, userName, password);
		aMySQLInstaller.installDB();
	}

	public void updateMySQLDB(String connectionString, String userName, String password) throws DatabaseException {
		MySQLInstaller aMySQLInstaller = new MySQLInstaller(connectionString, userName, password);
		aMySQLInstaller.updateDB();
	}

	/**
	 * Same four operations, routed to a new OneDBInstaller on each call.
	 */
	public void testOneDBConnection(String connectionString, String userName, String password) throws DatabaseException {
		OneDBInstaller aOneDBInstaller = new OneDBInstaller(connectionString, userName, password);
		aOneDBInstaller.testConnection();
	}

	public void testOneDBInstalledDB(String connectionString, String userName, String password) throws DatabaseException {
		OneDBInstaller aOneDBInstaller = new OneDBInstaller(connectionString, userName, password);
		aOneDBInstaller.testInstalledDB();
	}

	public void installOneDBDB(String connectionString, String userName, String password) throws DatabaseException {
		OneDBInstaller aOneDBInstaller = new OneDBInstaller(connectionString, userName, password);
		aOneDBInstaller.installDB();
	}

	public void updateOneDBDB(String connectionString, String userName, String password) throws DatabaseException {
		OneDBInstaller aOneDBInstaller = new OneDBInstaller(connectionString, userName, password);
		aOneDBInstaller.updateDB();
	}

	/**
	 * Hand-run check of a single Oracle connection with fixed settings.
	 */
	public static void main(String args[]) {
		try {
			DBInstaller dbInstaller = new DBInstaller();
			dbInstaller.testOracleConnection("jdbc:oracle:thin:@db-test.example:1521:vcenter", "testuser", "PASSWORD_PLACEHOLDER");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
