package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;

import com.vmware.o11n.configuration.VcoConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a fixed list of database handlers in registration order. load returns the first handler
 * that accepts the URL, and that same instance is reconfigured on each call.
 */
public class DBFactory {
	private List<DB_Generic> dbs = new ArrayList<DB_Generic>();
	private boolean main;
	private static Logger log = LoggerFactory
		.getLogger(DBFactory.class);

	/**
	 * creates a new DBFactory
	 */
	public DBFactory(boolean isMain) {
		this.main = isMain;
		this.initialize(this.main);
	}

	private void initialize(boolean isMain) {
		this.registerDB(new DB_Oracle(isMain));
		this.registerDB(new DB_SQLServer(isMain));
		this.registerDB(new DB_PostgreSQL(isMain));
		if(this.getEnableUnsupportedDbProviders()) {
			this.registerDB(new DB_MySQL(isMain));
		}
		// The vdb provider is only offered on Windows, and only when the system property does not
		// disable it. It is registered before HSQLDB so it is matched ahead of that handler.
		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
			boolean enableVdb = Boolean
					.valueOf(System
							.getProperty("com.vmware.config.enable-vdb-provider", "true"));
			if (enableVdb) {
				DB_Generic vdb = (DB_Generic) ConfigurationBootstrap
						.getBean("vdbDb", Boolean.valueOf(isMain));
				if (vdb != null) {
					this.registerDB(vdb);
				}
			}
		}
		// HSQLDB is registered last, so any URL that an earlier handler accepts never reaches it.
		this.registerDB(new DB_HSQLDB(isMain));
	}

	/**
	 * check if unsupported database providers are enabled
	 */
	private boolean getEnableUnsupportedDbProviders() {
		VcoConfiguration vco = null;
		try {
        	vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
        	return vco.hasEnableUnsupportedDBProviders();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * registers a DB_Generic object
	 * 
	 * @param db
	 */
	public void registerDB(DB_Generic db) {
		this.dbs.add(db);
	}

	/**
	 * loads a sub class of DB_Generic based on the datasource information
	 * 
	 * @return valid if found, else null
	 * @throws IOException
	 */
	public DB_Generic load() throws IOException {
		return this.load(null);
	}

	/**
	 * loads a sub class of DB_Generic based on the datasource information
	 * 
	 * @return valid if found, else null
	 * @throws IOException
	 */
	public DB_Generic load(InputStream inStream) throws IOException {
		// A null stream lets DatasourceConnectionUtil use its default datasource source. A missing
		// URL yields null rather than an error.
		DatasourceInformation dsInfo = DatasourceConnectionUtil
				.getDatasourceInformation(inStream);

		String connectionUrl = dsInfo.getUrl();

		if (connectionUrl == null) {
			return null;
		}

		for (DB_Generic db : dbs) {
			if (db.canManagerUrl(connectionUrl)) {
				db.setConnectionUrl(connectionUrl);
				db.setUsername(dsInfo.getUser());
				String decodedPwd = dsInfo.getPassword();
				db.setPassword(decodedPwd);
				return db;
			}
		}
		return null;
	}

	/**
	 * searches for a DB based on its name
	 * 
	 * @param name
	 * @return null if no such db was registered
	 */
	public DB_Generic getForName(String name) {
		for (DB_Generic db : dbs) {
			// Names are compared exactly and case-sensitively, and the first match in registration
			// order wins.
			if (db.getDatabaseName().equals(name)) {
				return db;
			}
		}
		return null;
	}

	/**
	 * @return a List of all names of registered Databases
	 */
	public String[] getAvailableDatabases() {
		List<String> values = new ArrayList<String>();
		for (DB_Generic db : dbs) {
			values.add(db.getDatabaseName());
		}
		String[] ret = new String[values.size()];
		values.toArray(ret);
		return ret;
	}
}
