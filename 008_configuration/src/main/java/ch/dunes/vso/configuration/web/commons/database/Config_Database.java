/*
 * Holds the configured database as a DB_Generic handler that a DBFactory picks from datasource
 * information, taken either from a given stream or from the default source. A second handler,
 * validateDB, comes from its own factory and is reloaded whenever it differs from currentDB, so
 * that validation and isExternalDatabase see current data. The loaded flag stops repeated loads
 * from the default source; only a given stream or revertState clears it.
 */
package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.Localizator;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_Database implements ConfigurationElement, IDatabaseConfig {
	private static Localizator _local = new Localizator(Config_Database.class
			.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	private static Logger log = LoggerFactory.getLogger(Config_Database.class);

	/**
	 * currentDB is loaded by dbFactory, and validateDB only by validateDBFactory.
	 */
	private DB_Generic currentDB;
	private DB_Generic validateDB;
	private ConfigurationEntry configEntry;
	private DBFactory dbFactory = new DBFactory(true);
	// a factory of its own, as a factory hands out the same handler for each load
	private DBFactory validateDBFactory = new DBFactory(true);

	/**
	 * Set after every load attempt, including failed ones.
	 */
	private boolean loaded = false;

	/**
	 * Constructor
	 */
	public Config_Database() {

		// The database is loaded here, before initialize has set configEntry.
		this.loadFromStream(null);
	}

	public void initialize(ConfigurationEntry entry) {
		this.configEntry = entry;
	}

	public Component getConfigurationComponent() {
		return null;
	}

	public Component getAccessoryComponent() {
		return null;
	}

	public void saveToStream(OutputStream outStream) {
		try {
			if (this.currentDB != null) {
				this.currentDB.saveProp(outStream);
			}
		} catch (Exception ex) {
			log.error("saveToStream() --> " + ex,
					ex);
		}
	}

	/**
	 * A given stream is copied fully into memory in 128-byte chunks. If the stream is empty or
	 * reading fails, loadStream stays null, so the load below falls back to the default
	 * datasource.
	 */
	public void loadFromStream(InputStream inStream) {
		InputStream loadStream = null;
		if (inStream != null) {
			ByteArrayOutputStream readStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			try {
				int len = inStream.read(buffer);
				if (len == -1) {
					this.currentDB = null;
				} else {
					while (len != -1) {
						readStream.write(buffer, 0, len);
						len = inStream.read(buffer);
					}
					loadStream = new ByteArrayInputStream(
							readStream.toByteArray());
				}

			} catch (Exception ex) {
				log.warn("Database config still unavailable --> "
						+ ex);
			}
			// Any given stream forces a reload, even if a load has already happened.
			this.loaded = false;
		}

		if (this.loaded) {
			return;
		}
		try {
			boolean closeIt = false;
			if (loadStream != null) {
				closeIt = true;
			}
			// The factory returns null when the datasource has no URL or no registered handler
			// accepts it. A FileNotFoundException also leaves no database defined.
			this.currentDB = dbFactory.load(loadStream);
			if (this.currentDB != null) {
				this.currentDB.setup(this);
			}
			if (closeIt) {
				loadStream.close();
			}
		} catch (FileNotFoundException ex) {
			log.info("loadFromStream() --> No Database defined", ex);
			this.currentDB = null;
		} catch (Exception ex) {
			log.error("loadFromStream() --> " + ex,
					ex);
		}
		// This is set even after a failed load, so later calls without a stream do nothing until
		// revertState.
		this.loaded = true;
	}

	@SuppressWarnings("unchecked")
	public List<ValidationElement> validateConfiguration(
			ConfigurationEntry entry) {
		List<ValidationElement> errors = null;
		// validateDB is refreshed first, so a change of database name, version or URL in currentDB
		// is validated against freshly loaded data.
		if (this.needsReloading()) {
			this.loadForValidation();
		}
		if (this.validateDB != null) {
			errors = this.validateDB.validateConfiguration(this.configEntry);
		} else {
			errors = new ArrayList();
			// With no validation handler, the result is one error element built from the
			// DATABASE_ERROR and NO_DATABASE_SET resource strings.
			this.configEntry.createErrorValidationElement(errors, _local
					.getResourceString("DATABASE_ERROR"), _local
					.getResourceString("NO_DATABASE_SET"));
		}
		return errors;
	}

	/**
	 * validateDB is reloaded when it or currentDB is missing, or when its name, version or URL
	 * differs from currentDB.
	 */
	private boolean needsReloading() {
		if (this.validateDB == null || this.currentDB == null) {
			return true;
		}
		if (!StringUtils.equals(this.validateDB.getDatabaseName(),
				this.currentDB.getDatabaseName())) {
			return true;
		}
		if (!StringUtils.equals(this.validateDB.getDbVersion(), this.currentDB
				.getDbVersion())) {
			return true;
		}
		if (!StringUtils.equals(this.validateDB.getConnectionUrl(),
				this.currentDB.getConnectionUrl())) {
			return true;
		}
		return false;
	}

	private void loadForValidation() {
		try {
			// This reads the default datasource, not the stream that currentDB came from. If it
			// fails, validateDB keeps its previous value.
			this.validateDB = validateDBFactory.load();
			if (this.validateDB != null) {
				this.validateDB.setup(this);
			}
		} catch (FileNotFoundException ex) {
			log.info("loadForValidation() --> Database not set: "
					+ ex.getMessage());
		} catch (Exception ex) {
			log.error("loadForValidation() --> " + ex,
					ex);
		}
	}

	/**
	 * Always reports success; a failure inside saveToStream is only logged.
	 */
	public boolean saveState() {
		this.saveToStream(null);
		return true;
	}

	/**
	 * Clearing the flag makes the load below read the default datasource again.
	 */
	public void revertState() {
		this.loaded = false;
		this.loadFromStream(null);
	}

	public void didSelectElement() {
		// nothing
	}

	public void didDeselectElement() {
		// nothing
	}

	public void willStartValidation() {
		// nothing.
	}

	public void didEndValidation() {
		// nothing.
	}

	public synchronized void applyChanges() {
		this.configEntry.applyChanges();
	}

	public DB_Generic getCurrentDB() {
		return currentDB;
	}

	public void setCurrentDB(DB_Generic currentDB) {
		this.currentDB = currentDB;
	}

	public DBFactory getDBFactory() {
		return dbFactory;
	}

	public DB_Generic getValidateDB() {
		return validateDB;
	}

	public void setValidateDB(DB_Generic validateDB) {
		this.validateDB = validateDB;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Any failure, including a validateDB that is still null, counts as external. Otherwise the
	 * result is the negation of whether the driver class needs a database checkpoint.
	 */
	public boolean isExternalDatabase() {
		try {
			if (this.needsReloading()) {
				this.loadForValidation();
			}
			return !DatasourceConnectionUtil
					.isCheckpointForDatabaseNeeded(this.validateDB
							.getJdbcDriverClassName());
		}
		catch (Exception e) {
			return true;
		}
	}

	public boolean getEnabled() {
		return true;
	}
}
