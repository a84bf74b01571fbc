package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.net.InetAddressChecker;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.SQLServerInstaller;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL Server settings (jTDS driver); the body has the form host:port/database followed by
 * ";name=value" properties, among them "instance" for a named instance.
 */
public class DB_SQLServer extends DB_Generic {

	private String tfDatabase;
	private String tfPort;
	private String tfHost;
	private String tfNamedInstance;

	public DB_SQLServer() {

	}

	public DB_SQLServer(boolean isMain) {
		super(isMain);
	}

	@Override
	protected void initialize(boolean isMain) {
		super.initialize(isMain);
		// These are the defaults before any URL is parsed: localhost, port 1433, no database and
		// no named instance.
		setPort("1433");
		setHost("localhost");
		setInstanceName("");
		this.tfNamedInstance = "";
	}

	@Override
	public String getJdbcDriverClassName() {
		return ConfigurationUtils.DBSQLServerDriverClassName;
	}

	@Override
	public String getDatabaseName() {
		return "SQLServer";
	}

	@Override
	public String getDatabaseTitle() {
		return "SQL Server";
	}

	@Override
	public String getDatabaseWebsite() {
		return "http://www.microsoft.com/sql";
	}

	@Override
	public GenericDBInstaller createDatabaseInstaller() {
		return new SQLServerInstaller(getConnectionUrl(), getUsername(), getPassword());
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
			// An unknown host, a port that is not a number, or any exception from the check
			// returns this single error and skips the generic checks.
			InetAddressChecker.isReachable(InetAddress.getByName(this.tfHost), Integer.parseInt(this.tfPort));
		} catch (Exception e) {
			log.error("Error checking host and port " + e.getMessage(), e);
			List<ValidationElement> validationElements = new ArrayList<>();
			myndConfigurationEntry.createErrorValidationElement(validationElements,
					_local.getResourceString("DATABASE_ERROR"), "Unknown host: " + e.getMessage());
			return validationElements;
		}
		return super.validateConfiguration(myndConfigurationEntry);
	}

	@Override
	protected String getConnectionUrlPrefix() {
		return "jdbc:jtds:sqlserver://";
	}

	@Override
	protected String getConnectionBody() {
		// With the separator "/", host db1, port 1433, database vmo, instance inst1 and SSL on
		// give "db1:1433/vmo;instance=inst1;ssl=require".
		StringBuilder shortUrl = new StringBuilder(formatHost());
		shortUrl.append(":");
		shortUrl.append(getPort());
		shortUrl.append(getSeparatorAfterPort());
		shortUrl.append(getInstanceName());
		if (this.tfNamedInstance != null && this.tfNamedInstance.length() > 0) {
			shortUrl.append(";instance=").append(this.tfNamedInstance);
		}
		if (isUseSSL()) {
			shortUrl.append(";ssl=require");
		}
		return shortUrl.toString();
	}

	@Override
	protected void setConnectionBody(String body) throws ParseException {
		// Unlike PostgreSQL, the "/database" part is optional and properties follow ";". The
		// groups are 3 for a bracketed host, 4 for a plain host, 6 for the port, 8 for the
		// database and 10 for the properties.
		Pattern pattern = Pattern.compile("^((\\[([^]]+)\\])|([^:/;]+))(:([0-9]+))?(\\/([^;]*))?(;(.*))?$");
		Matcher m = pattern.matcher(body);
		if (m.matches()) {
			if (m.group(3) != null && !m.group(3).isEmpty()) {
				setHost(m.group(3));
			} else {
				setHost(m.group(4));
			}
			setPort(m.group(6) != null ? m.group(6) : "1433");
			// A URL without "/database" gives an empty database name.
			setInstanceName(m.group(8) != null ? m.group(8) : "");
			// The named instance is reset like SSL, so an instance from an earlier URL does not
			// carry over.
			this.tfNamedInstance = "";
			// SSL is reset first so a URL without an ssl property clears an earlier setting.
			this.setUseSSL(false);
			String params = m.group(10);
			if (params != null && params.length() > 0) {
				for (String param : params.split(";")) {
					// Property names are matched ignoring case and surrounding spaces. The
					// instance value keeps its case.
					String lower = param.trim().toLowerCase();
					if (lower.startsWith("instance=")) {
						this.tfNamedInstance = param.trim().substring("instance=".length());
					} else if (lower.equals("ssl=require") || lower.equals("ssl=authenticate")) {
						this.setUseSSL(true);
					}
				}
			}
		} else {
			throw new ParseException("Can not parse database URL", 0);
		}
	}
}
