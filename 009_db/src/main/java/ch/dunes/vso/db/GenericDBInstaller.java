package ch.dunes.vso.db;

import ch.dunes.vso.db.util.JDBCHelper;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared install, update and check logic; subclasses supply the driver and the per-database script
 * directory.
 */
abstract public class GenericDBInstaller {
	
	private static final String REGEX_OLD_VERSION = "=OLD=";
	
	private static final String REGEX_NEW_VERSION = "=NEW=";

	private static final String SQL_FILE_CREATE_TABLES = "create-DUNES-tables.sql";
	
	private static final String SQL_FILE_INIT_TABLES = "init-DUNES-tables.sql";
	
	/**
	 * Both markers are replaced with dotted versions, e.g. 1.62 to 1.63 gives
	 * update-from-1.62-to-1.63.sql.
	 */
	private static final String SQL_FILE_UPDATE_TABLES = "update-from-=OLD=-to-=NEW=.sql";
	
	private static final String SQL_SELECT_DB_VERSION_OLD_1 = "select itemValue from ConfigItem where id = 'item_db_version'";
	
	/**
	 * Version lookups try VMO_ConfigItem first, then VSO_ConfigItem, then ConfigItem, so older
	 * schemas are still recognised.
	 */
	private static final String SQL_SELECT_DB_VERSION_OLD_2 = "select itemValue from VSO_ConfigItem where id = 'item_db_version'";
	
	private static final String SQL_SELECT_DB_VERSION = "select itemValue from VMO_ConfigItem where id = 'item_db_version'";
	
	private static final String SQL_DB_VERSION_COLUMN = "itemValue";

	/**
	 * Fully qualified jdbc driver
	 */
	protected String jdbcDriver = null;
	
	/**
	 * Connection string to use to connect the DB server.
	 */
	protected String connectionString = null;

	/**
	 *  Login to use for connection
	 */
	protected String userName = null;

	/**
	 *  Password to use for connection
	 */
	protected String password = null;
	
	/**
	 * Old database version
	 */
	protected String	oldVersion	= null;

	/**
	 * Logger
	 */
	protected Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * @param aJdbcDriver The jdbc driver.
	 * @param aConnectionString The connection string.
	 * @param anUserName The user name.
	 * @param aPassword The password.
	 */
	public GenericDBInstaller(String aJdbcDriver, String aConnectionString,
														String anUserName, String aPassword) {
		jdbcDriver = aJdbcDriver;
		connectionString = aConnectionString;
		userName = anUserName;
		password = aPassword;
	}

	/**
	 * @param jdbcDriverClass
	 * @return the sql script directory for this database type
	 */
	abstract protected String getSqlScriptsPath(Class<? extends Connection> jdbcDriverClass);
	
	/**
	 * @param jdbcHelper
	 * @return The sql script uri (where scripts are stored in classpath)
	 * for this database type. Note that the provided jdbchelper has to be connected.
	 */
	protected String getSqlFileCreateTables(JDBCHelper jdbcHelper){
		// Uses the class of the live connection, so the helper must already be connected or this
		// throws.
		return getSqlScriptsPath(jdbcHelper.getConnection().getClass()) + "/" + SQL_FILE_CREATE_TABLES;
	}

	/**
	 * @param jdbcHelper
	 * @return The sql script uri (where scripts are stored in classpath)
	 * for this database type. Note that the provided jdbchelper has to be connected.
	 */
	protected String getSqlFileInitTables(JDBCHelper jdbcHelper){
		return getSqlScriptsPath(jdbcHelper.getConnection().getClass()) + "/" + SQL_FILE_INIT_TABLES;
	}

	/**
	 * @param jdbcHelper
	 * @return The sql script uri (where scripts are stored in classpath)
	 * for this database type. Note that the provided jdbchelper has to be connected.
	 */
	protected String getSqlFileUpdateTables(JDBCHelper jdbcHelper){
		return getSqlScriptsPath(jdbcHelper.getConnection().getClass()) + "/" + SQL_FILE_UPDATE_TABLES;
	}

	/**
	 * connect the given jdbchelper
	 * @param jdbcHelper the jdbchelper
	 * @throws Exception 
	 */
	protected void connectJdbcHelper(JDBCHelper jdbcHelper) throws Exception {
		jdbcHelper.connect(jdbcDriver, connectionString, userName, password);		
	}

	/**
	 * Test if a connection to the DB can be done
	 * @throws DatabaseException if the connection fails
	 */
	public void testConnection() throws DatabaseException {

		JDBCHelper jdbcHelper = null;

		try {
			jdbcHelper = new JDBCHelper();
			connectJdbcHelper(jdbcHelper);
		} catch (Exception ex) {
			// Code 6 covers connection failures here and in the other entry points.
			throw new DatabaseException(
					6L,
					"Cannot connect with " + connectionString, ex);
		} finally {
			if (jdbcHelper != null)
				jdbcHelper.close();
		}
	}


	/**
	 * Test if the database is installed in the right version.
	 * @throws DatabaseException
	 */
	public void testInstalledDB() throws DatabaseException {
		JDBCHelper jdbcHelper = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			try {
				jdbcHelper = new JDBCHelper();
				connectJdbcHelper(jdbcHelper);
			} catch (Exception ex) {
				throw new DatabaseException(6L, "Cannot connect", ex);
			}
			connection = jdbcHelper.getConnection();

			// Keeps the last lookup failure so a "no schema" error can carry its cause.
			Exception orgEx = null;
			// first try VMO table
			try {
				statement = connection.prepareStatement(SQL_SELECT_DB_VERSION);
				result = statement.executeQuery();
				if (result.next())
					oldVersion = result.getString(SQL_DB_VERSION_COLUMN);
			} catch (Exception ex) {
				// Rolls back after a failed query, since some databases refuse further statements
				// in a transaction that has had an error.
				connection.rollback();
				orgEx = ex;
				oldVersion = null;

				// if that doesn't work try old VSO table
				try {
					statement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_2);
					result = statement.executeQuery();
					if (result.next())
						oldVersion = result.getString(SQL_DB_VERSION_COLUMN);
				} catch (Exception ex2) {
					connection.rollback();
					orgEx = ex2;
					oldVersion = null;

					// finally try the oldest table
					try {
						statement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_1);
						result = statement.executeQuery();
						if (result.next())
							oldVersion = result.getString(SQL_DB_VERSION_COLUMN);
					} catch (Exception ex3) {
						connection.rollback();
						orgEx = ex3;
						oldVersion = null;
					}
				}
			}

			// A table that exists but has no version row also lands here, with a null cause.
			if (oldVersion == null)
				throw new DatabaseException(10L, "Database connection successful. No schema found. Please initialize database.", orgEx);
			else if (!oldVersion.equals(DBInstaller.CURR_DB_VERSION))
				throw new DatabaseException(9L,
						"Mismatch database version (found version '" + oldVersion + "', was expecting version '" + DBInstaller.CURR_DB_VERSION + "')");
		} catch (DatabaseException ex) {
			// Rethrown as is so the specific codes 9 and 10 are not wrapped in the generic code 6.
			throw ex;
		} catch (Exception ex) {
			throw new DatabaseException(6L, "Cannot check database version", ex);
		} finally {
			if (jdbcHelper != null)
				jdbcHelper.close();
		}

	}

	/**
	 * Install the database.
	 * @throws DatabaseException 
	 */
	public void installDB() throws DatabaseException {
		boolean isAutoCommit = true;
		boolean installSuccessful = false;
		JDBCHelper jdbcHelper = null;
		Connection connection = null;

		try {
			jdbcHelper = new JDBCHelper();
			connectJdbcHelper(jdbcHelper);
			connection = jdbcHelper.getConnection();
			// Remembered so the caller's auto-commit setting is restored before the connection is
			// closed.
			isAutoCommit = connection.getAutoCommit();
			// autocommit is disabled only for a transactional install
			connection.setAutoCommit(!isTransactionalInstall());
			
			String tables = getSqlFileCreateTables(jdbcHelper);
			InputStream stream = getClass().getClassLoader().getResourceAsStream(tables);
			jdbcHelper.evaluateScriptFile(stream);
			// Init data runs after table creation because it fills the tables that script creates.
			stream = getClass().getClassLoader().getResourceAsStream(getSqlFileInitTables(jdbcHelper));
			jdbcHelper.evaluateScriptFile(stream);
			installSuccessful = true;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DatabaseException(3L, "Cannot create tables ( " + ex.getLocalizedMessage() + ").", ex);
		} finally {
			try {
				if (connection != null) {
					// A transactional install commits when both scripts ran and rolls back on any
					// failure; with auto-commit on, statements already run stay applied.
					if (installSuccessful && isTransactionalInstall()) {
						try {
							log.debug("Commit changes !");
							connection.commit();
							jdbcHelper.checkpointIfNeeded();
						} catch (SQLException ex) {
							// Thrown from the finally block, so it replaces nothing; it is only
							// reached when the install itself succeeded.
							throw new DatabaseException(3L, "Cannot commit changes", ex);
						}
					}
					else if (isTransactionalInstall()) {
						log.debug("Rollback changes !");
						connection.rollback();
					}
					connection.setAutoCommit(isAutoCommit);
					connection.close();
				}
				if (jdbcHelper != null)
					jdbcHelper.close();
			} catch (SQLException ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * @return If the install needs to be done in a transaction (rollback if error).
	 * Override if database can't deal with transactional script installation.
	 */
	protected boolean isTransactionalInstall(){
		// Returning false makes installDB run with auto-commit on, so a failing script leaves
		// earlier statements applied.
		return true;
	}
	
	/**
	 * Update the database to the current version.
	 * @throws DatabaseException 
	 */
	public void updateDB() throws DatabaseException {

		updateDB(DBInstaller.CURR_DB_VERSION);
	}

	/**
	 * Update the database to the given version.
	 * @param toVersion The version to update to.
	 * @throws DatabaseException 
	 */
	public void updateDB(String toVersion) throws DatabaseException {

		boolean	isAutoCommit = true;
		boolean	updateSuccessful = false;
		JDBCHelper jdbcHelper = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			jdbcHelper = new JDBCHelper();
			connectJdbcHelper(jdbcHelper);
			connection = jdbcHelper.getConnection();
			isAutoCommit = connection.getAutoCommit();
			// Update is always transactional, unlike installDB, so all step scripts commit or roll
			// back together.
			connection.setAutoCommit(false);
			Exception orgEx = null;		
			String oldVersion = null;
			// first try VMO table
			try {
				statement = connection.prepareStatement(SQL_SELECT_DB_VERSION);
				result = statement.executeQuery();
				if (result.next())
					oldVersion = result.getString(SQL_DB_VERSION_COLUMN);
			} catch (Exception ex) {
				connection.rollback();
				orgEx = ex;
				oldVersion = null;

				// if that doesn't work try old VSO table
				try {
					statement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_2);
					result = statement.executeQuery();
					if (result.next())
						oldVersion = result.getString(SQL_DB_VERSION_COLUMN);
				} catch (Exception ex2) {
					connection.rollback();
					orgEx = ex2;
					oldVersion = null;

					// finally try the oldest table
					try {
						statement = connection.prepareStatement(SQL_SELECT_DB_VERSION_OLD_1);
						result = statement.executeQuery();
						if (result.next())
							oldVersion = result.getString(SQL_DB_VERSION_COLUMN);
					} catch (Exception ex3) {
						connection.rollback();
						orgEx = ex3;
						oldVersion = null;
					}
				}
			}

			// Code 4 also marks a missing step script, so both mean the update cannot start or
			// continue.
			if (oldVersion == null)
				throw new DatabaseException(4L, "No previous database version found", orgEx);

			DBVersion choosenVersion = new DBVersion(toVersion);
			DBVersion previousVersion = new DBVersion(oldVersion);
			// Separate from previousVersion because each loop step names its script from both.
			DBVersion nextVersion = new DBVersion(oldVersion);

			// If the chosen version is not newer than the old version, no need to update
			if (choosenVersion.compareTo(previousVersion) <= 0) {
				throw new DatabaseException(5L, "No need to update the database");
			}

			// Install the required scripts to update the database
			while (choosenVersion.compareTo(nextVersion) > 0) {
				// Steps one minor version at a time; there must be a script for every step, e.g.
				// 1.61 to 1.63 needs 1.61-to-1.62 and 1.62-to-1.63.
				nextVersion.increaseMinor();
				String fileName = new String(getSqlFileUpdateTables(jdbcHelper));
				// replaceAll treats the marker as a regular expression; the markers hold no
				// special characters, so they match literally.
				fileName = fileName.replaceAll(REGEX_OLD_VERSION, previousVersion.getVersionAsString());
				fileName = fileName.replaceAll(REGEX_NEW_VERSION, nextVersion.getVersionAsString());
				log.debug("Executing script : '" + fileName + "'");
				InputStream stream = getClass().getClassLoader().getResourceAsStream(fileName);
				if (stream != null) {
					try {					
						// Script statement errors are collected by the helper rather than thrown,
						// so a script can finish with errors and the update still commits.
						jdbcHelper.evaluateScriptFile(stream);					
					}finally{
						// report jdbcHelper errors for this script update
						reportErrors(jdbcHelper.getErrors(), fileName);
						// Cleared after each script so every report lists only that script's
						// errors.
						jdbcHelper.flushErrors();
					}
				}
				else {
					// A gap in the script chain aborts the whole update, and everything already
					// run is rolled back.
					throw new DatabaseException(4L, "Update database from version '" +
							 previousVersion + "' to version '" + nextVersion + "' is not supported");
				}
				// The step just applied becomes the from-version of the next script name.
				previousVersion.setSameAs(nextVersion);
			}
			
			updateSuccessful = true;
		} catch (DatabaseException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DatabaseException(6L, "Cannot update tables", ex);
		} finally {
			try {
				if (result != null)
					result.close();
				if (statement != null)
					statement.close();
				if (connection != null) {
					if (updateSuccessful) {
						try {
							log.debug("Commit changes !");
							connection.commit();
							jdbcHelper.checkpointIfNeeded();
						} catch (SQLException ex) {
							// A failed commit reports code 4 even though all scripts ran.
							throw new DatabaseException(4L, "Cannot commit changes", ex);
						}
					}
					else {
						log.debug("Rollback changes !");
						connection.rollback();
					}
					connection.setAutoCommit(isAutoCommit);
					connection.close();
				}
				if (jdbcHelper != null)
					jdbcHelper.close();
			} catch (SQLException ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}
	

	
	/**
	 * Report errors
	 * @param errors
	 * @param fileName
	 */
	private void reportErrors(List<JDBCHelper.ErrorInfo> errors, String fileName) {
		// Errors go to the error log; their stack traces appear only at debug level.
		if(errors.size() > 0){
			log.error(String.format("Script [%s] completed with [%s] errors. ", fileName, errors.size()));
			for (JDBCHelper.ErrorInfo err : errors) {
				log.error(err.toString());
				if(log.isDebugEnabled()){
					log.debug(err.toString(), err.getCause());
				}
			}
		}
		else{
			log.info(String.format("Script [%s] completed with no errors. ", fileName));
		}
	}
	
	/**
	 * Get the old database version.
	 * @return The old database version.
	 */
	public String getOldVersion() {
		// Set only by testInstalledDB; updateDB reads into a local and leaves this field
		// unchanged.
		return oldVersion;
	}

	/**
	 * Set the old database version.
	 * @param oldVersion The old database version.
	 */
	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

}
