package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.net.InetAddressChecker;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.PostgreSQLInstaller;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PostgreSQL settings; the body has the form host:port/database with optional query parameters.
 */
public class DB_PostgreSQL extends DB_Generic {

	private String tfDatabase;
	private String tfPort;
	private String tfHost;

	public DB_PostgreSQL() {

	}

	public DB_PostgreSQL(boolean isMain) {
		super(isMain);
	}

	@Override
	protected void initialize(boolean isMain) {
		super.initialize(isMain);
		// These are the defaults before any URL is parsed: localhost, port 5432 and no database
		// name.
		setPort("5432");
		setHost("localhost");
		setInstanceName("");
	}

	@Override
	public String getJdbcDriverClassName() {
		return ConfigurationUtils.DBPostgresqlDriverClassName;
	}

	@Override
	public String getDatabaseName() {
		return "PostgreSQL";
	}

	@Override
	public String getDatabaseTitle() {
		return "PostgreSQL";
	}

	@Override
	public String getDatabaseWebsite() {
		return "http://www.postgresql.org";
	}

	@Override
	public GenericDBInstaller createDatabaseInstaller() {
		return new PostgreSQLInstaller(getConnectionUrl(), getUsername(), getPassword());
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
		return "jdbc:postgresql://";
	}

	@Override
	protected String getConnectionBody() {
		// With the separator "/", host db1, port 5432, database vmo and SSL on give
		// "db1:5432/vmo?ssl=true".
		StringBuilder shortUrl = new StringBuilder(formatHost());
		shortUrl.append(":");
		shortUrl.append(getPort());
		shortUrl.append(getSeparatorAfterPort());
		shortUrl.append(getInstanceName());
		if (isUseSSL()) {
			shortUrl.append("?ssl=true");
		}
		return shortUrl.toString();
	}

	@Override
	protected void setConnectionBody(String body) throws ParseException {
		// The groups are 3 for a bracketed (IPv6) host, 4 for a plain host, 6 for the port, 7 for
		// the database and 9 for the query. The "/" is required. For example,
		// "[::1]:5433/vmo?sslmode=require" gives host ::1, port 5433, database vmo and SSL on.
		Pattern pattern = Pattern.compile("^((\\[([^]]+)\\])|([^:/]+))(:([0-9]+))?\\/([^?]*)(\\?(.*))?$");
		Matcher m = pattern.matcher(body);
		if (m.matches()) {
			if (m.group(3) != null && !m.group(3).isEmpty()) {
				setHost(m.group(3));
			} else {
				setHost(m.group(4));
			}
			// A URL without a port falls back to 5432.
			setPort(m.group(6) != null ? m.group(6) : "5432");
			setInstanceName(m.group(7));
			// SSL is reset first so a URL without ssl=true clears an earlier setting.
			this.setUseSSL(false);
			String params = m.group(9);
			if (params != null && params.length() > 0) {
				for (String param : params.split("&")) {
					// Any sslmode starting with require or verify turns SSL on. Other modes leave
					// it off.
					if (param.equals("ssl=true") || param.startsWith("sslmode=require")
							|| param.startsWith("sslmode=verify")) {
						this.setUseSSL(true);
					}
				}
			}
		} else {
			throw new ParseException("Can not parse database URL", 0);
		}
	}
}
