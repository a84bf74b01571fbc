/*
 * Checks a plugin's saved database configuration by reading its overwrite file, probing the
 * database host and port, then building a throwaway Hibernate session factory and committing an
 * empty transaction. The probe uses properties from the inherited fillProperties, which reflect
 * the adaptor's current mode and selected database. The connection itself uses the properties read
 * from the file. An empty result array means the configuration passed, and each failure becomes a
 * single ConfigurationError.
 */
package ch.dunes.vso.configuration.sdkdb;

import ch.dunes.net.InetAddressChecker;
import ch.dunes.util.db.HibernateConfigurationOverwrite;
import ch.dunes.vso.configuration.web.commons.database.DBFactory;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;
import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.hibernate.JDBCException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConfigurationAdaptor for the database configuration SDK plugin
 * 
 */
public class DatabaseConfigurationAdaptor extends GenericDatabaseConfig {

	/**
	 * Logger
	 */
	private static Logger log = LoggerFactory.getLogger(DatabaseConfigurationAdaptor.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.sdk.conf.IConfigurationAdaptor#validateConfiguration()
	 */
	@Override
	public ConfigurationError[] validateConfiguration() {
		// Only the connection keys copied below are set, so no entity mappings are needed just to
		// test connectivity.
		Configuration hibernateConfig = new Configuration();
		Session session = null;
		String configPath = SDKHelper.getConfigurationPathForPluginName(getPluginName());
		// Without a saved file there is nothing to test, so a single Error is returned before any
		// Hibernate work.
		if (!new File(configPath).exists()) {
			return new ConfigurationError[] { new ConfigurationError(ConfigurationError.Severity.Error,
			"No configuration defined", null) };
		}
		HibernateConfigurationOverwrite hco = new HibernateConfigurationOverwrite();
		SessionFactory sessionFactory = null;
		try {
			hco.load(configPath);
			// A file that does not overwrite the connection leaves no connection to open here, so
			// a Warning is returned instead of an Error.
			if (!hco.isOverwrite()) {
				return new ConfigurationError[] { new ConfigurationError(ConfigurationError.Severity.Warning,
				"Unable to test 'built-in' connection", null) };
			}
			Properties properties = hco.getOverwriteProperties();
			Properties allProperties = new Properties();
			// Filled from the adaptor's in-memory state: the mode, plus the connection keys when
			// custom mode has a selected database.
			fillProperties(allProperties);
			if (allProperties.getProperty("ch.dunes.hibernate.overwrite") == "vso") {
				DBFactory dbFactory = new DBFactory(true);
				DB_Generic currentDB = dbFactory.load();
				// A port that does not parse as an integer raises NumberFormatException, which the
				// generic catch turns into an Error.
				InetAddressChecker.isReachable(InetAddress.getByName(currentDB.getHost()), Integer
						.parseInt(currentDB.getPort()));
			} else {
				DBFactory dbFactory = new DBFactory(true);
				// In custom mode the stored database name selects the database type, and the
				// stored URL is set on it before its host and port are read.
				DB_Generic currentDB = dbFactory.getForName(allProperties.getProperty("database.name"));
				currentDB.setConnectionUrl(allProperties.getProperty("hibernate.connection.url"));
				InetAddressChecker.isReachable(InetAddress.getByName(currentDB.getHost()), Integer
						.parseInt(currentDB.getPort()));
			}
			// Each of these five keys is taken from the file's overwrite properties, not from the
			// in-memory properties used for the probe.
			String key = "hibernate.connection.driver_class";
			hibernateConfig.setProperty(key, properties.getProperty(key));
			key = "hibernate.connection.url";
			hibernateConfig.setProperty(key, properties.getProperty(key));
			key = "hibernate.connection.username";
			hibernateConfig.setProperty(key, properties.getProperty(key));
			key = "hibernate.connection.password";
			hibernateConfig.setProperty(key, properties.getProperty(key));
			key = "hibernate.dialect";
			hibernateConfig.setProperty(key, properties.getProperty(key));
			// Caching is turned off for this short-lived factory.
			hibernateConfig.setProperty("hibernate.cache.provider_class", "org.hibernate.cache.NoCacheProvider");
			sessionFactory = hibernateConfig.buildSessionFactory();
			session = sessionFactory.openSession();
			// Beginning and committing an empty transaction makes Hibernate actually connect, so a
			// bad URL, driver or credentials surface here as a JDBCException.
			Transaction transaction = session.beginTransaction();
			transaction.commit();
		} catch (JDBCException e) {
			JDBCException jdbcException = e;
			log.warn("JDBCException --> ", e);
			// The exception message becomes the error text and its cause's message the detail.
			return new ConfigurationError[] { new ConfigurationError(ConfigurationError.Severity.Error, jdbcException.getMessage(),
			jdbcException.getCause().getMessage()) };
		} catch (Exception e) {
			log.warn("Exception --> ", e);
			return new ConfigurationError[] { new ConfigurationError(ConfigurationError.Severity.Error, e.getMessage(), null) };
		} finally {
			// Runs on every return path, including the early Warning. It closes the session before
			// its factory, and the null checks cover paths that end before either is built.
			if (session != null) {
				session.close();
			}
			if (sessionFactory != null) {
				sessionFactory.close();
			}
		}
		return new ConfigurationError[] {};
	}

	/**
	 * Test the configuration adaptor from a swing gui
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		JFrame frame = new JFrame("DatabaseConfigurationAdaptor Test");
		try {
			// Sets the server home directory before the adaptor is built, for running outside the
			// server.
			System.setProperty("server.home.dir", "C:/VS-O.v3.0");
			DatabaseConfigurationAdaptor adaptor = new DatabaseConfigurationAdaptor();
			frame.getContentPane().add(adaptor.getConfigurationComponent());
			frame.setSize(640, 480);
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.setVisible(true);
		} catch (ClassNotFoundException e) {
			// A ClassNotFoundException from getConfigurationComponent is logged, not rethrown.
			LoggerFactory.getLogger(DatabaseConfigurationAdaptor.class).error(e.getMessage(), e);
		}
	}
}
