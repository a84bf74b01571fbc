package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.tools.util.JDBCHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.util.HibernateUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;
import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for one database type's connection settings: keeps credentials and install/update state,
 * and builds or parses the JDBC URL as prefix plus a type-specific body.
 */
public abstract class DB_Generic {

	protected Logger log = LoggerFactory.getLogger(getClass());

	protected Localizator _local = new Localizator(getClass().getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	/**
	 * Built during field initialization, so getConnectionUrlPrefix() runs before any subclass
	 * constructor body and must return a constant that uses no subclass field.
	 */
	private final MessageFormat connectionFormat = new MessageFormat(getConnectionUrlPrefix() + "{0}");

	private String username;
	private String password;

	private boolean installNeeded;
	private boolean updateNeeded;

	private String dbVersion;

	private boolean useSSL;

	protected Object validateLocker = new Object();

	/**
	 * initialize() is called from the constructor, so a subclass override runs before that
	 * subclass's own field initializers; overrides should only assign through setters.
	 */
	public DB_Generic() {
		this.initialize(true);

	}

	public DB_Generic(boolean isMain) {
		this.initialize(isMain);

	}

	public void setup(IDatabaseConfig iDatabaseConfig) {

	}

	protected void initialize(boolean isMain) {

	}

	/**
	 * Default implementation is trying to parse provided URL.
	 * 
	 * @param connectionUrl
	 * @return true if Connection URL can be managed (Parsed) by this instance
	 */
	public boolean canManagerUrl(String connectionUrl) {
		try {
			// The format is prefix + "{0}", so any string that starts with the prefix parses; the
			// body itself is not checked here.
			parseConnectionUrl(connectionUrl);
		} catch (ParseException e) {
			return false;
		}
		return true;
	}

	/**
	 * Default implementation is trying to parse provided URL
	 * 
	 * @param connectionUrl
	 */
	public void setConnectionUrl(String connectionUrl) {
		try {
			Object[] args = parseConnectionUrl(connectionUrl);
			// A ParseException from setConnectionBody is only logged, so a bad body leaves the
			// earlier fields in place.
			setConnectionBody((String) args[0]);
		} catch (ParseException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Default implementation is parsing provided URL with
	 * {@link #getConnectionUrlPrefix()}
	 * 
	 * @param connectionUrl
	 * @throws ParseException
	 */
	private Object[] parseConnectionUrl(String connectionUrl) throws ParseException {
		return this.connectionFormat.parse(connectionUrl);
	}

	/**
	 * Default implementation is composing prefix with provided connection body
	 * 
	 * @return Connection URL
	 */
	public String getConnectionUrl() {
		Object arg[] = { getConnectionBody() };
		return this.connectionFormat.format(arg);
	}

	/**
	 * Set Instance Name
	 * 
	 * @param instanceName
	 *            New content of Instance Name
	 */
	public abstract void setInstanceName(String instanceName);

	/**
	 * Get Instance Name
	 * 
	 * @return Actual Instance Name
	 */
	public abstract String getInstanceName();

	/**
	 * Set host value
	 * 
	 * @param host
	 *            New content of Host
	 */
	public abstract void setHost(String host);

	/**
	 * Set port value
	 * 
	 * @param port
	 *            New content of port
	 */
	public abstract void setPort(String port);

	/**
	 * Get connection body, which contains information of this not generic connection.
	 * 
	 * @return connection body
	 */
	protected abstract String getConnectionBody();

	/**
	 * Set connection body, and update fields.
	 * 
	 * @param connectionBody
	 *            New content of connection body
	 */
	protected abstract void setConnectionBody(String connectionBody) throws ParseException;

	/**
	 * return getHost, if not IPv6 format, otherwise quote with brackets.
	 * 
	 * @return formated IP address
	 */
	protected String formatHost() {
		// IPv6 literals hold colons and are bracketed so they don't clash with the host:port
		// colon, e.g. ::1 becomes [::1].
		return IPHelper.isIpV6Address(getHost()) ? ('[' + getHost() + ']') : getHost();
	}

	/**
	 * 
	 * @return prefix of connection
	 */
	protected abstract String getConnectionUrlPrefix();

	/**
	 * Separator to put after port. By default "/".
	 * 
	 * @return Separator used to isolate instance in connection
	 */
	protected String getSeparatorAfterPort() {
		return "/";
	}

	public abstract String getJdbcDriverClassName();

	/**
	 * 
	 * @return database name
	 */
	public abstract String getDatabaseName();

	/**
	 * 
	 * @return Database Title
	 */
	public abstract String getDatabaseTitle();

	/**
	 * 
	 * @return Official website of the Database
	 */
	public abstract String getDatabaseWebsite();

	public abstract GenericDBInstaller createDatabaseInstaller();

	public abstract String getHost();

	public abstract String getPort();

	public List<ValidationElement> validateConfiguration(ConfigurationEntry myndConfigurationEntry) {
		List<ValidationElement> validationElements = new ArrayList<ValidationElement>();
		String error = null;
		String warning = null;
		// Holding validateLocker makes getInstallNeeded() wait until this run has finished setting
		// the flags.
		synchronized (this.validateLocker) {
			setInstallNeeded(false);
			setUpdateNeeded(false);

			GenericDBInstaller dbi = null;
			try {
				dbi = createDatabaseInstaller();
				// installNeeded is set true between the connection test and the schema test, so it
				// stays true if anything other than the handled error codes fails after
				// connecting.
				dbi.testConnection();
				setInstallNeeded(true);
				dbi.testInstalledDB();
				this.dbVersion = dbi.getOldVersion();
				setInstallNeeded(false);
			} catch (DatabaseException e) {
				log.error("Error while testing connection", e);
				long errorCode = e.getErrorCode();
				// 9: update needed, 10: install needed, 6: cannot connect
				if (errorCode == 9L) {
					setInstallNeeded(false);
					setUpdateNeeded(true);
					// update may be running, add dbversion information
					this.dbVersion = dbi.getOldVersion();
					error = e.getMessage();

					try {
						// An installed schema newer than 1.63 becomes a warning, not an error, and
						// clears the update flag; e.g. "1.70" warns, while "1.50" keeps the update
						// error.
						if (Float.parseFloat(this.dbVersion) > Float.parseFloat("1.63")) {
							warning = _local.getResourceString("DATABASE_WARNING_VERSION_TOO_HIGH");
							setUpdateNeeded(false);
							error = null;
							log.warn("Installed DB schema version is greater than current vCO required schema version");
						}
					} catch (NumberFormatException nfe) {
						// can not parse value, skip this check
					}

				} else if (errorCode == 10L) {
					setInstallNeeded(true);
					setUpdateNeeded(false);
					error = e.getMessage();
				} else if (errorCode == 6L) {
					if (e.getCause() != null) {
						error = _local.getResourceString("ERRORCODE_CANNOTCONNECT",
								new Object[] { getConnectionUrl(), e.getCause().getMessage() });
					} else {
						error = e.getMessage();
					}
				} else if (e.getCause() != null) {
					if (e.getCause() instanceof ClassNotFoundException) {
						error = _local.getResourceString("DRIVER_NOT_FOUND") + " : " + e.getCause().getMessage();
					} else {
						error = getError(errorCode) + " : " + e.getCause().getMessage();
					}
				} else {
					error = getError(errorCode) + " : " + e.getMessage();
				}
			}
		}

		// An error and a warning are never both set: the warning branch clears the error.
		if (error != null) {
			myndConfigurationEntry.createErrorValidationElement(validationElements,
					_local.getResourceString("DATABASE_ERROR"), error);
		}
		if (warning != null) {
			myndConfigurationEntry.createWarningValidationElement(validationElements,
					_local.getResourceString("DATABASE_WARNING"), warning);
		}
		return validationElements;
	}

	private String initilizeHibernateDialect() {
		String hibernateDialect;
		Connection con = null;
		try {
			// try to resolve the dialect. if something goes wrong, leave it empty
			JDBCHelper jdbcHelper = new JDBCHelper();
			jdbcHelper.connect(this.getJdbcDriverClassName(), this.getConnectionUrl(), this.getUsername(),
					this.getPassword());
			con = jdbcHelper.getConnection();
			Dialect dialect = HibernateUtil.resolveDialect(con.getMetaData());
			hibernateDialect = dialect.getClass().getCanonicalName();
			log.info("Detected hibernate.dialect " + hibernateDialect);
		} catch (Exception e) {
			log.error("Exception trying to set the hibernate dialect", e);
			// An empty dialect is stored when detection fails, the same value used for embedded
			// databases.
			hibernateDialect = "";
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e2) {
					log.trace(e2.getMessage(), e2);
				}
			}
		}
		return hibernateDialect;
	}

	public void saveProp(OutputStream outStream) throws IOException {
		DatasourceInformation dsInfo = new DatasourceInformation(this.getJdbcDriverClassName(),
				this.getConnectionUrl(), this.getUsername(), this.getPassword());
		// Embedded databases are never connected to here; only external ones open a connection to
		// detect the dialect.
		if (dsInfo.isEmbeddedDatabase()) {
			// leave empty to autodetect
			dsInfo.setHibernateDialect("");
		} else {
			// resolve the dialect from the database
			dsInfo.setHibernateDialect(initilizeHibernateDialect());
		}
		DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, outStream);
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	protected String getError(long errorCode) {
		String sReturn;
		if (errorCode == 0L) {
			sReturn = _local.getResourceString("ERRORCODE_UNKNOWN");
		} else if (errorCode == 1L) {
			sReturn = _local.getResourceString("ERRORCODE_UNSUPPORTEDDATABASE");
		} else if (errorCode == 2L) {
			sReturn = _local.getResourceString("ERRORCODE_CANNOTCREATEFILES");
		} else if (errorCode == 3L) {
			sReturn = _local.getResourceString("ERRORCODE_CANNOTCREATETABLES");
		} else if (errorCode == 4L) {
			sReturn = _local.getResourceString("ERRORCODE_CANNOTUPDATETABLES");
		} else if (errorCode == 9L) {
			sReturn = _local.getResourceString("ERRORCODE_NEEDTOUPDATE");
		} else if (errorCode == 5L) {
			// Code 5 gives null, so callers that append text get the literal "null".
			sReturn = null;
		} else {
			sReturn = _local.getResourceString("ERRORCODE_UNKNOWN");
		}
		return sReturn;
	}

	public JComponent getEditorComponent() {
		return null;
	}

	public void remoteUpdateDb() {
		GenericDBInstaller dbi = createDatabaseInstaller();
		try {
			dbi.updateDB();
		} catch (DatabaseException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void remoteInstallDb() throws DatabaseException {
		GenericDBInstaller dbi = createDatabaseInstaller();
		dbi.installDB();
	}

	public void didSelect() {
		// to do something in specialized class.
	}

	public String getInformationText() {
		return "database.text";
	}

	public void setInstallNeeded(boolean installNeeded) {
		this.installNeeded = installNeeded;
	}

	public void setUpdateNeeded(boolean updateNeeded) {
		this.updateNeeded = updateNeeded;
	}

	/**
	 * Only this getter takes the lock; the other flag getters read without it.
	 */
	public boolean getInstallNeeded() {
		synchronized (this.validateLocker) {
			return this.installNeeded;
		}
	}

	public boolean getUpdateNeeded() {
		return this.updateNeeded;
	}

	public String getDbVersion() {
		return this.dbVersion;
	}

	public void setDbVersion(String installedDBVersion) {
		this.dbVersion = installedDBVersion;
	}

	public final String getPasswordSecured() {
		// A fixed mask of eight tabs stands for a set password, so the real value is never
		// returned to the form.
		return StringUtils.isEmpty(password) ? "" : "\t\t\t\t\t\t\t\t";
	}

	public final void setPasswordSecured(String securedPassword) {
		// Getting the mask or an empty value back keeps the stored password and only turns null
		// into "".
		if (StringUtils.isEmpty(securedPassword) || "\t\t\t\t\t\t\t\t".equals(securedPassword)) {
			if (password == null) {
				password = "";
			}
		} else {
			password = securedPassword;
		}
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}
}
