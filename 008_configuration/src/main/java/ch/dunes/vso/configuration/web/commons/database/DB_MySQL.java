package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.net.InetAddressChecker;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.MySQLInstaller;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB_MySQL extends DB_Generic {

	/**
	 * No initializers, so the defaults written by initialize during the base constructor are not
	 * overwritten afterwards.
	 */
	private String tfDatabase;
	private String tfPort;
	private String tfHost;

	public DB_MySQL() {

	}

	public DB_MySQL(boolean isMain) {
		super(isMain);
	}

	@Override
	protected void initialize(boolean isMain) {
		super.initialize(isMain);
		setPort("3306");
		setHost("localhost");
		setInstanceName("");
	}

	@Override
	public String getJdbcDriverClassName() {
		return ConfigurationUtils.DBMysqlDriverClassName;
	}

	@Override
	public String getDatabaseName() {
		return "MySQL";
	}

	@Override
	public String getDatabaseTitle() {
		return "MySQL";
	}

	@Override
	public String getDatabaseWebsite() {
		return "http://www.mysql.com";
	}

	@Override
	public GenericDBInstaller createDatabaseInstaller() {
		return new MySQLInstaller(getConnectionUrl(), getUsername(), getPassword());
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
	public String getInformationText() {
		return "database.mysql.text1";
	}

	@Override
	public List<ValidationElement> validateConfiguration(ConfigurationEntry myndConfigurationEntry) {
		try {
			// A non-numeric port makes parseInt throw, and that exception is reported under the
			// same "Unknown host" message as a name lookup failure.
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
		// jdbc:mysql://host:port/<database name>
		return "jdbc:mysql://";
	}

	@Override
	protected String getConnectionBody() {
		// Example: host "::1", port "3306", database "vco", SSL on gives
		// "[::1]:3306/vco?useSSL=true&requireSSL=true".
		StringBuilder shortUrl = new StringBuilder(formatHost());
		shortUrl.append(":");
		shortUrl.append(getPort());
		shortUrl.append(getSeparatorAfterPort());
		shortUrl.append(getInstanceName());

		// SSL configuration
		if (isUseSSL()) {
			shortUrl.append("?useSSL=true&requireSSL=true");
		}

		return shortUrl.toString();
	}

	@Override
	protected void setConnectionBody(String body) throws ParseException {
		// Group 3 holds a bracketed host and group 4 a plain host without colons. Group 5 is the
		// numeric port, group 6 the database up to '?', and group 8 the query. For example,
		// "[::1]:3306/vco?useSSL=true" yields host ::1, port 3306, database vco.
		Pattern pattern = Pattern.compile("^((\\[([^]]+)\\])|([^:]+)):([0-9]+)\\/([^?]*)(\\?(.*))?$");
		Matcher m = pattern.matcher(body);
		if (m.matches()) {
			if (m.group(3) != null && !m.group(3).isEmpty()) {
				setHost(m.group(3));
			} else {
				setHost(m.group(4));
			}
			setPort(m.group(5));
			setInstanceName(m.group(6));

			// look for properties
			String params = m.group(8);
			// SSL is reset first so that a URL without parameters turns it off. Only the exact
			// text "useSSL=true" turns it back on, and requireSSL is not read.
			this.setUseSSL(false);
			if (params != null && params.length() > 0) {
				String[] paramArray = params.split("&");
				for (String param : paramArray) {
					if (param.matches("useSSL=true")) {
						this.setUseSSL(true);
					}
				}

			}

		} else {
			// No setter has run at this point, so the fields keep their previous values. The base
			// setConnectionUrl catches this exception and logs it.
			throw new ParseException("Can not parse database URL", 0);
		}

	}
}
