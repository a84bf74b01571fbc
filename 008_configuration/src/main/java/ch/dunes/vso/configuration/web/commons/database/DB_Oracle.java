package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.net.InetAddressChecker;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.OracleInstaller;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Oracle settings; URLs are written in descriptor form, and both descriptor and host:port:instance
 * forms are read.
 */
public class DB_Oracle extends DB_Generic {

	private String tfInstance;
	private String tfPort;
	private String tfHost;

	/**
	 * Uses getConnectionUrlPrefix() during field setup, so the prefix must stay a constant; this
	 * format needs "//" after the "@".
	 */
	private final MessageFormat newConnectionFormat = new MessageFormat(getConnectionUrlPrefix() + "//{0}");

	public DB_Oracle() {

	}

	public DB_Oracle(boolean isMain) {
		super(isMain);
	}

	@Override
	protected void initialize(boolean isMain) {
		super.initialize(isMain);
		setPort("1521");
		setHost("localhost");
		setInstanceName("");
	}

	@Override
	public String getJdbcDriverClassName() {
		return ConfigurationUtils.DBOracleDriverClassName;
	}

	@Override
	public String getDatabaseName() {
		return "Oracle";
	}

	@Override
	public String getDatabaseTitle() {
		return "Oracle";
	}

	@Override
	public String getDatabaseWebsite() {
		return "http://www.oracle.com";
	}

	@Override
	public GenericDBInstaller createDatabaseInstaller() {
		return new OracleInstaller(getConnectionUrl(), getUsername(), getPassword());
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
		this.tfInstance = instanceName;
	}

	@Override
	public String getInstanceName() {
		return this.tfInstance;
	}

	@Override
	public List<ValidationElement> validateConfiguration(ConfigurationEntry myndConfigurationEntry) {
		try {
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
	public boolean canManagerUrl(String connectionUrl) {
		try {
			// The "//" form is tried first; on failure the base format, prefix only, is tried.
			parseConnectionUrl(connectionUrl);
		} catch (ParseException e) {
			// Let parent try it way to parse connection URL
			return super.canManagerUrl(connectionUrl);
		}
		return true;
	}

	@Override
	public void setConnectionUrl(String connectionUrl) {
		try {
			Object[] args = parseConnectionUrl(connectionUrl);
			setConnectionBody((String) args[0]);
		} catch (ParseException e) {
			// Let parent try it way to parse connection URL and initialize
			super.setConnectionUrl(connectionUrl);
		}
	}

	private Object[] parseConnectionUrl(String connectionUrl) throws ParseException {
		return this.newConnectionFormat.parse(connectionUrl);
	}

	@Override
	protected String getConnectionUrlPrefix() {
		// Oracle Thin Driver string: jdbc:oracle:thin:@host:port:SID
		// Instead of host:port:SID the full description can also be used:
		// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=hostname)(PORT=port)))(CONNECT_DATA=(SERVICE_NAME=sn)))
		// With SSL the protocol is TCPS.
		return "jdbc:oracle:thin:@";
	}

	@Override
	protected String getSeparatorAfterPort() {
		return ":";
	}

	@Override
	protected String getConnectionBody() {
		// Output is always the descriptor form with SERVICE_NAME, so a URL read with a SID is
		// written back as a service name.
		StringBuilder sb = new StringBuilder("(DESCRIPTION = (ADDRESS_LIST = ");
		sb.append("(ADDRESS = (PROTOCOL = ");
		if (isUseSSL()) {
			sb.append("tcps");
		} else {
			sb.append("tcp");
		}
		sb.append(") (HOST = ");
		// The host is written without IPv6 brackets, unlike the MySQL body.
		sb.append(getHost());
		sb.append(") (PORT = ");
		sb.append(getPort());
		sb.append(")))");
		sb.append(" (CONNECT_DATA = (SERVICE_NAME = ");
		sb.append(getInstanceName());
		sb.append(")))");
		return sb.toString();
	}

	@Override
	protected void setConnectionBody(String connectionBody) throws ParseException {
		// Any parenthesis selects descriptor parsing; otherwise the simple form is expected.
		if (connectionBody.contains("(")) {
			parseDescriptive(connectionBody);
		} else {
			parseSimple(connectionBody);
		}
	}

	private void parseSimple(String body) throws ParseException {
		// Support both '/' and ':' before the instance
		Pattern pattern = Pattern.compile("^((\\[([^]]+)\\])|([^:]+)):([0-9]+)[/:]([^?]*)");
		Matcher m = pattern.matcher(body);
		if (m.matches()) {
			if (m.group(3) != null && !m.group(3).isEmpty()) {
				setHost(m.group(3));
			} else {
				setHost(m.group(4));
			}
			setPort(m.group(5));
			setInstanceName(m.group(6));

			// the simple form carries no SSL setting
			this.setUseSSL(false);

		} else {
			throw new ParseException("Can not parse database URL", 0);
		}
	}

	/**
	 * Extract information from descriptive style
	 * 
	 * @param body
	 *            connection body to parse
	 * @throws ParseException
	 */
	private void parseDescriptive(String body) throws ParseException {
		String protocol = extractProperty(body, "protocol", true);
		if (protocol.equalsIgnoreCase("tcps")) {
			this.setUseSSL(true);
		} else {
			this.setUseSSL(false);
		}

		String host = extractProperty(body, "host", true);
		setHost(host);

		// Port is optional and becomes "" when missing.
		String port = extractProperty(body, "port", false);
		setPort(port);

		String instance = extractProperty(body, "service_name", false);
		// SERVICE_NAME is preferred; SID is required only when no service name is found.
		if (instance == null || instance.length() == 0) {
			instance = extractProperty(body, "sid", true);
		}
		setInstanceName(instance);
	}

	/**
	 * Look for property name and extract data between '(property-name =' and ')'. Expect blank in parts of string
	 * 
	 * @param body
	 *            connection body to parse
	 * @param propertyName
	 *            name of property to extract
	 * @param required
	 *            true if property should exist; if missing, an exception is thrown.
	 * @return Extract data from connection body or empty string if requested property does not exist
	 * @throws ParseException
	 */
	private String extractProperty(String body, String propertyName, boolean required) throws ParseException {
		// The property name is put into the regex as is and matched without regard to case; the
		// value stops at whitespace or ')'. Because of the leading greedy ".*", a repeated
		// property yields its last value.
		Pattern hostPattern = Pattern.compile(".*\\(\\s*" + propertyName + "\\s*=\\s*([^\\s)]*)\\s*\\).*",
				Pattern.CASE_INSENSITIVE);
		Matcher m = hostPattern.matcher(body);
		if (m.matches()) {
			return m.group(1);
		} else if (required) {
			throw new ParseException("Can not parse database URL. Can not find property " + propertyName, 0);
		}

		return "";

	}

}
