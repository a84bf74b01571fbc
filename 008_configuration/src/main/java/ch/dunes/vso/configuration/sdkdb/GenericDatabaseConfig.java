package ch.dunes.vso.configuration.sdkdb;

import ch.dunes.util.Localizator;
import ch.dunes.util.db.HibernateConfigurationOverwrite;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.database.DBFactory;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;
import ch.dunes.vso.configuration.web.commons.database.IDatabaseConfig;
import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.conf.IConfigurationAdaptor;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.LoggerFactory;

/**
 * ConfigurationAdaptor for generic dialog used by software product to configure its own database selection-dialog
 * associated to <buildin, vso-home, custom> mode to be linked up to software-product-hibernate-configuration-file 
 * 
 */
public class GenericDatabaseConfig implements IConfigurationAdaptor, ActionListener, IDatabaseConfig {

	/**
	 * The local used for resources
	 */
	static Localizator _local = new Localizator(GenericDatabaseConfig.class.getClassLoader(),"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	/**
	 * the name of the current plugin
	 */
	private String pluginName; 

	/**
	 * The current type of database
	 */
	private DB_Generic currentDB = null;

	/**
	 * The factory for database instances
	 */
	private DBFactory dbFactory = new DBFactory(false);
	
	/**
	 * 0 is built-in, 1 is the server's own database ("vso"), any other value is custom; see
	 * fillProperties.
	 */
	private int selectedMode;

	/**
	 * @return the plugin name
	 */
	public String getPluginName() {
		return this.pluginName;
	}

	/**
	 * @param pluginName
	 *            the plugin name to set
	 * @see ch.dunes.vso.sdk.conf.IConfigurationAdaptor#setPluginName(String)
	 */
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	/**
	 * @return no component by default
	 */
	public Component getConfigurationComponent() throws ClassNotFoundException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.sdk.conf.IConfigurationAdaptor#saveConfiguration( java.io.OutputStream)
	 */
	public void saveConfiguration(OutputStream out) throws IOException {
 		// The stored file always reflects the current selection, not what was loaded.
 		Properties prop = new Properties();
		fillProperties(prop);
		if (out == null) {
			String path = SDKHelper.getConfigurationPathForPluginName(pluginName);
			// With no stream given, the plugin's configuration file is overwritten; the stream is
			// not closed if storeToXML throws.
			OutputStream file = new FileOutputStream(path);
			prop.storeToXML(file, "Generated VMware VMO");
			file.close();
		} else {
			prop.storeToXML(out, "Generated VMware VMO");
		}
	}

	/**
	 * Writes the mode key, and for custom mode with a chosen database also the connection keys
	 * read back by displayFromProperties and validateConfiguration.
	 */
	protected void fillProperties(Properties prop) {
		int index = getSelectedMode();
		if (index == 0) {
			prop.setProperty("ch.dunes.hibernate.overwrite", "buildin");
		} else if (index == 1) {
			prop.setProperty("ch.dunes.hibernate.overwrite", "vso");
		} else {
			prop.setProperty("ch.dunes.hibernate.overwrite", "custom");
			if (currentDB != null) {
				prop.setProperty("hibernate.connection.driver_class", currentDB.getJdbcDriverClassName());
				prop.setProperty("hibernate.connection.url", currentDB.getConnectionUrl());
				prop.setProperty("hibernate.connection.username", currentDB.getUsername());
				prop.setProperty("hibernate.connection.password", currentDB.getPassword());
				// The dialect is derived from the URL; when none is found the key is left out and
				// Hibernate is given no dialect.
				String dialect = HibernateConfigurationOverwrite.getHibernateDialectForURL(currentDB.getConnectionUrl());
				if (dialect != null) {
					prop.setProperty("hibernate.dialect", dialect);
				}
				// The database name lets displayFromProperties pick the same DB_Generic type again
				// on reload.
				prop.setProperty("database.name", currentDB.getDatabaseName());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.sdk.conf.IConfigurationAdaptor#loadConfiguration( java.io.InputStream)
	 */
	public void loadConfiguration(InputStream in) throws IOException {
		Properties prop = new Properties();
		// A null stream means the plugin's own file is used.
		if (in == null) {
			String path = SDKHelper.getConfigurationPathForPluginName(pluginName);
			if (new File(path).exists()) {
				InputStream file = new FileInputStream(path);
				try {
					prop.loadFromXML(file);
				} finally {
					file.close();
				}
			} else {
				// A missing file is created at once with the "vso" mode, so later loads and
				// validation find a file.
				setSelectedMode(1);
				saveConfiguration(null);
			}
		} else {
			prop.loadFromXML(in);
		}
		displayFromProperties(prop);
	}

	protected void displayFromProperties(Properties prop) {
		String mode = prop.getProperty("ch.dunes.hibernate.overwrite");
		if (mode != null) {
			// Mode names match without regard to case, unlike the exact strings written by
			// fillProperties.
			if (mode.equalsIgnoreCase("buildin")) {
				setSelectedMode(0);
				return;
			} else if (mode.equalsIgnoreCase("vso")) {
				setSelectedMode(1);
				return;
			} else if (mode.equalsIgnoreCase("custom")) {
				// Without a database name the custom mode is still chosen but currentDB keeps its
				// earlier value.
				String result = prop.getProperty("database.name");
				if (result != null) {
					currentDB = dbFactory.getForName(result);
					// setup and didSelect run before the saved values are applied, so the URL and
					// credentials from the file win over any defaults they set.
					currentDB.setup(this);
					currentDB.didSelect();
					currentDB.setConnectionUrl(prop.getProperty("hibernate.connection.url"));
					currentDB.setUsername(prop.getProperty("hibernate.connection.username"));
					currentDB.setPassword(prop.getProperty("hibernate.connection.password"));
				}
				setSelectedMode(2);
				return;
			}
		}
		// A missing or unknown mode falls back to the server's own database.
		setSelectedMode(1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.sdk.conf.IConfigurationAdaptor#validateConfiguration()
	 */
	public ConfigurationError[] validateConfiguration() {
		// Should be implemented in subclasses
		return null;
	}

	/**
	 * Gets a localized resources string
	 * @param val
	 * @return the localized string to the given resource key
	 */
	protected String getResourceString( String val) {
		return _local.getResourceString( val);
	}

	/**
	 * Not implemented here, must be overriden for use in GUI
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// Should be implemented in subclasses
	}

	/**
	 * Not implemented here, must be overriden for use as ConfigureAdaptor
	 */
	public void applyChanges() {
		// Should be implemented in subclasses
	}

	/**
	 * Sets up the install path and server base directory for testing
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			System.setProperty("ch.dunes.install-path", "C:/Program files/Dunes-VS-O3");
			String jbossBase = System.getProperty("server.home.dir");
			// An existing server home, such as the one set by the subclass test, is kept.
			if (jbossBase == null) { // only when not already set
				String base = ConfigurationUtils.getServerBaseDir();
				System.setProperty("server.home.dir", base);
			}
		} catch (Exception e) {
			LoggerFactory.getLogger(GenericDatabaseConfig.class).error(e.getMessage(), e);
		}
	}

	public int getSelectedMode() {
		return selectedMode;
	}

	public void setSelectedMode(int selectedMode) {
		this.selectedMode = selectedMode;
	}
}
