/*
 * Sets up the embedded, file-based HSQLDB datasource. initialize, which the base constructor
 * calls, fills fixed defaults: user SA, empty password, no SSL. The URL is the file prefix plus a
 * constant body, so the inherited URL parse and format always yield the same address. Validation
 * runs the base database checks only when the driver class can be loaded.
 */
package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.HSQLDBInstaller;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DB_HSQLDB extends DB_Generic {

	/**
	 * These fields have no initializers, so the values that initialize assigns while the base
	 * constructor runs are kept.
	 */
	private String tfDatabase;
	private String tfPort;
	private String tfHost;

	public DB_HSQLDB() {

	}

	public DB_HSQLDB(boolean isMain) {
		super(isMain);
	}

	@Override
	protected void initialize(boolean isMain) {
		super.initialize(isMain);
		setPort("0");
		setHost("localhost");
		setUsername("SA");
		setPassword("");
		this.setUseSSL(false);
		setInstanceName("");
	}

	@Override
	public String getJdbcDriverClassName() {
		return ConfigurationUtils.DBHSQLDBDriverClassName;
	}

	@Override
	public String getDatabaseName() {
		return "Embedded Database";
	}

	@Override
	public String getDatabaseTitle() {
		return "HSQLDB";
	}

	@Override
	public String getDatabaseWebsite() {
		return "http://hsqldb.org/";
	}

	@Override
	public GenericDBInstaller createDatabaseInstaller() {
		return new HSQLDBInstaller(getConnectionUrl(), getUsername(), getPassword());
	}

	@Override
	public void setPort(String port) {
		this.tfPort = port;
	}

	@Override
	public String getPort() {
		return this.tfPort;
	}

	@Override
	public void setHost(String host) {
		this.tfHost = host;
	}

	@Override
	public String getHost() {
		return this.tfHost;
	}

	@Override
	public void setInstanceName(String instanceName) {
		this.tfDatabase = instanceName;
	}

	@Override
	public String getInstanceName() {
		return this.tfDatabase;
	}

	@Override
	public List<ValidationElement> validateConfiguration(ConfigurationEntry myndConfigurationEntry) {
		try {
			// If the driver is missing, an empty list is returned: no error is reported, and the
			// install and update flags keep their last values.
			Class.forName(getJdbcDriverClassName());
		} catch (ClassNotFoundException classNotFoundEx) {
			// only happens if driver is not available. Silently ignoring
			IgnoredException.ignore(classNotFoundEx);
			return new ArrayList<>();
		}
		return super.validateConfiguration(myndConfigurationEntry);
	}

	@Override
	protected String getConnectionUrlPrefix() {
		// jdbc:hsqldb:file:<path-to-db>
		return "jdbc:hsqldb:file:";
	}

	/**
	 * The base getConnectionUrl prepends "jdbc:hsqldb:file:" to this constant, so host, port and
	 * instance name never appear in the URL.
	 */
	@Override
	protected String getConnectionBody() {
		// The embedded DB uses a file, not a directory.
		return "../../app-server/data/internal.hsqldb;shutdown=false;hsqldb.lock_file=false;hsqldb.write_delay=false;hsqldb.applog=1";
	}

	/**
	 * The inherited setConnectionUrl still accepts any URL with the file prefix and routes its
	 * body here, where it is dropped, so getConnectionUrl keeps returning the constant.
	 */
	@Override
	protected void setConnectionBody(String connectionBody) throws ParseException {
		// the connection body is fixed, nothing to parse
	}

}
