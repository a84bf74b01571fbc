/*
 * Holds the LDAP connection settings and maps them to and from the key/value pairs of
 * ldap.properties through getProperties and setProperties. setProperties reads each value, falling
 * back to a short alternative key for several of them, and passes it to a setter that turns blank
 * input into an empty string or a default. Choosing the "Embedded LDAP" software, which is also
 * what a blank or missing software value selects, runs initEmbeddedLDAP. That overwrites most
 * fields with fixed local values, so the order in which the setters run decides which values
 * survive.
 */
package com.vmware.o11n.configuration.authentication.ldap;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.LinkedProperties;

import com.vmware.o11n.configuration.authentication.AuthenticationConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class LdapConfiguration extends AuthenticationConfiguration {

	private static final String LDAP_CONFIGURATION_FILE = "ldap.properties";

	public static final String LDAP_SOFTWARE = "ch.dunes.ldap.ldap-software";

	public static final String LDAP_ROOT_URL = "ch.dunes.ldap.url";

	public static final String LDAP_USERNAME = "ch.dunes.ldap.principal";

	public static final String LDAP_PASSWORD = "ch.dunes.ldap.password";

	public static final String LDAP_USER_SEARCH = "ch.dunes.ldap.user-search";

	public static final String LDAP_GROUP_SEARCH = "ch.dunes.ldap.group-search";

	public static final String LDAP_DEREF_LINK_IN_SEARCH = "ch.dunes.ldap.deref-link-in-search";

	public static final String LDAP_FILTER_ATTRIBUTE_IN_SEARCH = "ch.dunes.ldap.filter-attribute-in-search";

	public static final String LDAP_REFERRAL = "java.naming.referral";

	private static final String LDAP_VSO_ADMIN_GROUP = "ch.dunes.ldap.vso-admin-group";

	private static final String LDAP_REQUEST_TIMEOUT = "ch.dunes.ldap.timeout";

	private static final String LDAP_HOST_REACHABLE_TIMEOUT = "ch.dunes.ldap.host-reachable-timeout";

	public static final String REFERRAL_IGNORE = "ignore";

	public static final String REFERRAL_FOLLOW = "follow";

	public static final String DEFAULT_LDAP_PORT = "389";

	public static final String DEFAULT_LDAP_SSL_PORT = "636";

	public static final String DEFAULT_LDAP_GLOBAL_CATALOG_PORT = "3268";

	public static final String DEFAULT_LDAP_TIMEOUT = "5000";

	public static final String DEFAULT_HOST_REACHABLE_TIMEOUT = "20000";

	public static final String DEFAULT_LDAP_ROOT = "dc=example,dc=org";

	public static final String DEFAULT_HOSTNAME = "myDomainController";

	/**
	 * Maps each display label to a stored software name, keeping insertion order so "Embedded
	 * LDAP" comes first. It is filled only in the constructor and exposed read-only through
	 * getSoftwares.
	 */
	private final Map<String, String> softwares = new LinkedHashMap<String, String>();

	/**
	 * Null until setLdapSoftware runs. After that it is never null, because blank input selects
	 * "Embedded LDAP".
	 */
	private String ldapSoftware;

	private String ldapUrl;

	private String ldapUsername;

	/**
	 * Holds the already-encrypted form as it is written to the file. A plain password enters
	 * through setLdapPassword instead.
	 */
	private String ldapEncryptedPassword;

	private String ldapUserLookupBase;

	private String ldapGroupLookupBase;

	private String ldapVsoAdmin;

	private String ldapTimeout;

	private String hostReachableTimeout;

	private boolean derefLinkInSearch;

	private boolean filterAttributeInSearch;

	/**
	 * True only when the referral property reads exactly "ignore"; false means "follow".
	 */
	private boolean ignoreReferralMode;

	/**
	 * 
	 * @param installationDir
	 *            Installation directory.
	 * @throws IOException
	 */
	public LdapConfiguration(String installationDir) throws IOException {
		super(installationDir, "ldap");

		softwares.put("Embedded LDAP", "Embedded LDAP");

		softwares.put("Active Directory", "Active Directory");
		softwares.put("OpenLdap", "OpenLdap");
		softwares.put("eDirectory", "eDirectory");
		// This is the only entry whose value differs from its label. setLdapSoftware stores
		// whatever string it receives and does not look it up in this map.
		softwares.put("Sun One Directory", "Sun Java System Directory Server");
	}

	/**
	 * Called from setLdapSoftware whenever the software is "Embedded LDAP". It overwrites the URL,
	 * username, both lookup bases, admin group, both timeouts and both search flags. The password
	 * field and referral mode keep their values.
	 */
	private void initEmbeddedLDAP() {
		setDerefLinkInSearch(false);
		setFilterAttributeInSearch(false);
		setHostReachableTimeout(DEFAULT_HOST_REACHABLE_TIMEOUT);
		setLdapTimeout(DEFAULT_LDAP_TIMEOUT);
		setLdapUrl("ldap://localhost:12389/dc=vco");
		setLdapUsername("cn=vcoadmin,ou=organization,dc=vco");
		setLdapGroupLookupBase("ou=organization,dc=vco");
		setLdapUserLookupBase("ou=organization,dc=vco");
		setVSOAdmin("cn=admins,ou=organization,dc=vco");
	}

	@Override
	public String getConfigurationFile() {
		return LDAP_CONFIGURATION_FILE;
	}

	@Override
	public Properties getProperties() {
		// Only the URL is skipped when null. The other string setters store "" or a default rather
		// than null, so those values are filled once setProperties or the individual setters have
		// run.
		Properties properties = new LinkedProperties();

		properties.setProperty(LDAP_SOFTWARE, getLdapSoftware());

		if (getLdapUrl() != null) {
			properties.setProperty(LDAP_ROOT_URL, getLdapUrl());
		}
		properties.setProperty(LDAP_USERNAME, getLdapUsername());
		// For "Embedded LDAP" the getter returns a fixed encrypted value, so that value is written
		// here instead of the stored field.
		properties.setProperty(LDAP_PASSWORD, getLdapEncryptedPassword());

		properties.setProperty(LDAP_USER_SEARCH, getLdapUserLookupBase());
		properties.setProperty(LDAP_GROUP_SEARCH, getLdapGroupLookupBase());

		properties.setProperty(LDAP_VSO_ADMIN_GROUP, getVSOAdmin());
		properties.setProperty(LDAP_REQUEST_TIMEOUT, getLdapTimeout());
		properties.setProperty(LDAP_HOST_REACHABLE_TIMEOUT, getHostReachableTimeout());
		properties.setProperty(LDAP_DEREF_LINK_IN_SEARCH, Boolean.toString(isDerefLinkInSearch()));
		properties.setProperty(LDAP_FILTER_ATTRIBUTE_IN_SEARCH, Boolean.toString(isFilterAttributeInSearch()));
		// Written as the literal "ignore" or "follow" so that setProperties can read it back.
		properties.setProperty(LDAP_REFERRAL, isIgnoreReferralMode() ? REFERRAL_IGNORE : REFERRAL_FOLLOW);

		return properties;
	}

	@Override
	public void setProperties(Properties properties) {

		// For the URL, username, password, lookup bases and admin group, the namespaced key wins.
		// A short key such as "ldap-url" is read only when the namespaced key is absent.
		String url = properties.getProperty(LDAP_ROOT_URL);
		if (url == null) {
			url = properties.getProperty("ldap-url");
		}
		setLdapUrl(url);

		String username = properties.getProperty(LDAP_USERNAME);
		if (username == null) {
			username = properties.getProperty("ldap-username");
		}
		setLdapUsername(username);

		String encryptedPassword = properties.getProperty(LDAP_PASSWORD);
		if (encryptedPassword == null) {
			encryptedPassword = properties.getProperty("ldap-password");
		}
		setLdapEncryptedPassword(encryptedPassword);

		String userLookupBase = properties.getProperty(LDAP_USER_SEARCH);
		if (userLookupBase == null) {
			userLookupBase = properties.getProperty("ldap-user-lookup-base");
		}
		setLdapUserLookupBase(userLookupBase);

		String groupLookupBase = properties.getProperty(LDAP_GROUP_SEARCH);
		if (groupLookupBase == null) {
			groupLookupBase = properties.getProperty("ldap-group-lookup-base");
		}
		setLdapGroupLookupBase(groupLookupBase);

		String vsoAdmin = properties.getProperty(LDAP_VSO_ADMIN_GROUP);
		if (vsoAdmin == null) {
			vsoAdmin = properties.getProperty("ldap-vso-admin-group");
		}

		setVSOAdmin(vsoAdmin);

		String timeout = properties.getProperty(LDAP_REQUEST_TIMEOUT);
		setLdapTimeout(timeout);

		// Boolean.parseBoolean yields false for a missing key and for any text other than "true",
		// in any letter case.
		String derefLinkInSearch = properties.getProperty(LDAP_DEREF_LINK_IN_SEARCH);
		setDerefLinkInSearch(Boolean.parseBoolean(derefLinkInSearch));

		String filterAttributeInSearch = properties.getProperty(LDAP_FILTER_ATTRIBUTE_IN_SEARCH);
		setFilterAttributeInSearch(Boolean.parseBoolean(filterAttributeInSearch));

		String ignoreReferralMode = properties.getProperty(LDAP_REFERRAL);
		// Only the exact text "ignore" turns ignore mode on; a missing key or any other value
		// means follow.
		setIgnoreReferralMode(REFERRAL_IGNORE.equals(ignoreReferralMode));

		// Runs after the values above on purpose. For "Embedded LDAP", or a missing or blank key,
		// initEmbeddedLDAP replaces what was just read with its fixed values.
		String ldapSoftware = properties.getProperty(LDAP_SOFTWARE);
		setLdapSoftware(ldapSoftware);

		// Read last, so a value from the file overrides the host-reachable default set by
		// initEmbeddedLDAP. A blank value falls back to "20000" again.
		String hostReachableTimeout = properties.getProperty(LDAP_HOST_REACHABLE_TIMEOUT);
		setHostReachableTimeout(hostReachableTimeout);
	}

	public Map<String, String> getSoftwares() {
		// Returns a read-only view over the live map, not a copy.
		return Collections.unmodifiableMap(softwares);
	}

	public String getLdapSoftware() {
		return ldapSoftware;
	}

	/**
	 * Blank input selects the value stored under "Embedded LDAP". For example, setLdapSoftware("")
	 * stores "Embedded LDAP" and then resets the URL, username, lookup bases and timeouts.
	 * setLdapSoftware("OpenLdap") only stores the name and leaves every other field alone.
	 */
	public void setLdapSoftware(String software) {
		if (isNotBlank(software)) {
			ldapSoftware = software;
		} else {
			ldapSoftware = softwares.get("Embedded LDAP");
		}

		if (ldapSoftware.equals("Embedded LDAP")) {
			initEmbeddedLDAP();
		}
	}

	public String getLdapUrl() {
		return ldapUrl;
	}

	public void setLdapUrl(String url) {
		ldapUrl = url;
	}

	public String getLdapUsername() {
		return ldapUsername;
	}

	public void setLdapUsername(String username) {
		if (isNotBlank(username)) {
			ldapUsername = username;
		} else {
			ldapUsername = "";
		}
	}

	/**
	 * While the software is "Embedded LDAP", this ignores the stored field and returns a fixed
	 * encrypted value. For any other software it returns the stored value, which may be "".
	 */
	public String getLdapEncryptedPassword() {
		if ("Embedded LDAP".equals(ldapSoftware)) {
			return "0000b0d5f545767411f513462581539263d192d703d3b2c4c5256222a2c3a4f6e80";
		} else {
			return ldapEncryptedPassword;
		}
	}

	public void setLdapEncryptedPassword(String encryptedPassword) {
		if (isNotBlank(encryptedPassword)) {
			ldapEncryptedPassword = encryptedPassword;
		} else {
			ldapEncryptedPassword = "";
		}
	}

	/**
	 * Encrypts a plain password with EncryptHelper.encrypt before storing it. Blank input clears
	 * the stored value to "" without encrypting anything.
	 */
	public void setLdapPassword(String password) {
		if (isNotBlank(password)) {
			setLdapEncryptedPassword(EncryptHelper.encrypt(password));
		} else {
			setLdapEncryptedPassword("");
		}
	}

	public String getLdapUserLookupBase() {
		return ldapUserLookupBase;
	}

	public void setLdapUserLookupBase(String userLookupBase) {
		if (isNotBlank(userLookupBase)) {
			ldapUserLookupBase = userLookupBase;
		} else {
			ldapUserLookupBase = "";
		}
	}

	public String getLdapGroupLookupBase() {
		return ldapGroupLookupBase;
	}

	public void setLdapGroupLookupBase(String groupLookupBase) {
		if (isNotBlank(groupLookupBase)) {
			ldapGroupLookupBase = groupLookupBase;
		} else {
			ldapGroupLookupBase = "";
		}
	}

	public String getVSOAdmin() {
		return ldapVsoAdmin;
	}

	public void setVSOAdmin(String vsoAdmin) {
		if (isNotBlank(vsoAdmin)) {
			ldapVsoAdmin = vsoAdmin;
		} else {
			ldapVsoAdmin = "";
		}
	}

	public String getLdapTimeout() {
		return ldapTimeout;
	}

	/**
	 * Trims surrounding spaces, so " 3000 " becomes "3000", and blank input falls back to "5000".
	 * The value stays a string and is not checked to be numeric.
	 */
	public void setLdapTimeout(String timeout) {
		if (isNotBlank(timeout)) {
			ldapTimeout = timeout.trim();
		} else {
			ldapTimeout = DEFAULT_LDAP_TIMEOUT;
		}
	}

	public String getHostReachableTimeout() {
		return hostReachableTimeout;
	}

	/**
	 * Follows the same rule as setLdapTimeout, with "20000" as the fallback.
	 */
	public void setHostReachableTimeout(String timeout) {
		if (isNotBlank(timeout)) {
			hostReachableTimeout = timeout.trim();
		} else {
			hostReachableTimeout = DEFAULT_HOST_REACHABLE_TIMEOUT;
		}
	}

	public boolean isDerefLinkInSearch() {
		return derefLinkInSearch;
	}

	public void setDerefLinkInSearch(boolean derefLinkInSearch) {
		this.derefLinkInSearch = derefLinkInSearch;
	}

	public boolean isFilterAttributeInSearch() {
		return filterAttributeInSearch;
	}

	public void setFilterAttributeInSearch(boolean filterAttributeInSearch) {
		this.filterAttributeInSearch = filterAttributeInSearch;
	}

	public boolean isIgnoreReferralMode() {
		return ignoreReferralMode;
	}

	public void setIgnoreReferralMode(boolean ignoreReferralMode) {
		this.ignoreReferralMode = ignoreReferralMode;
	}
}
