/*
 * Holds the single sign-on settings and maps them to and from the key/value pairs of
 * sso.properties. In advanced mode the admin and token-service URLs are taken as given. In basic
 * mode only a host is kept, and both URLs are derived from it: first by asking the optional
 * ICmService for the service URIs, otherwise by filling the default URL templates with the host's
 * protocol, name and port. Every URL passes through getSsoPort, so a URL written without a port
 * gets 7444. The URL setters branch on isAdvancedSSO, so the advanced flag must be set before
 * them, and setProperties sets it first.
 */
package com.vmware.o11n.configuration.authentication.sso;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.LinkedProperties;
import ch.dunes.util.StringUtil;
import ch.dunes.util.network.IPHelper;

import com.vmware.o11n.configuration.authentication.AuthenticationConfiguration;
import com.vmware.o11n.configuration.cm.ICmService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.slf4j.LoggerFactory;

/**
 * Represents the Single Sign On part of the authentication
 */
public class SsoConfiguration extends AuthenticationConfiguration {

	private static final String SSO_CONFIGURATION_FILE = "sso.properties";

	public static final String SSO_ADMIN_URL = "com.vmware.o11n.sso.admin.url";
	public static final String SSO_STS_URL = "com.vmware.o11n.sso.sts.url";
	public static final String SSO_INSTALL_ADVANCED = "com.vmware.o11n.sso.install.advanced";
	public static final String SSO_INSTALL_STATE = "com.vmware.o11n.sso.install.state";
	public static final String SSO_ADMIN_USER_NAME = "com.vmware.o11n.sso.admin.user.name";
	public static final String SSO_ADMIN_GROUP_NAME = "com.vmware.o11n.sso.admin.group.name";
	public static final String SSO_ADMIN_GROUP_DOMAIN = "com.vmware.o11n.sso.admin.group.domain";
	public static final String SSO_CLOCK_TOLERANCE_SECONDS = "com.vmware.o11n.sso.clock.tolerance.sec";

    public static final String SSO_MODE_NEW = "new";
    public static final String SSO_MODE_REGISTERED = "registered";
    public static final String SSO_MODE_APPROVED = "approved";

	private static final String DEFAULT_SSO_PROTOCOL = "https";
	private static final String DEFAULT_SSO_HOST = "localhost";
	private static final int DEFAULT_SSO_PORT = 7444;
	private static final String DEFAULT_TOKEN_SERVICE_URL = "%s://%s:%d/sts/STSService/vsphere.local";
	private static final String DEFAULT_SSO_ADMIN_URL = "%s://%s:%d/sso-adminserver/sdk/vsphere.local";

	private static final String DEFAULT_CLOCK_TOLERANCE = "300";

	private static final String VCO_SSO_BASIC_AUTHENTICATION_ENABLED = "com.vmware.o11n.sso.basic-authentication.enabled";
	private static final String VCO_SSO_BASIC_AUTHENTICATION_ENABLED_DEFAULT_VALUE = "true";

	/**
	 * Null until setSsoMode runs. After that, blank input maps to "new".
	 */
	private String ssoMode;
	private boolean advancedSSO;

	private String ssoAdminUrl = String.format(DEFAULT_SSO_ADMIN_URL, DEFAULT_SSO_PROTOCOL, DEFAULT_SSO_HOST, DEFAULT_SSO_PORT);
	private String ssoTokenServiceUrl = String.format(DEFAULT_TOKEN_SERVICE_URL, DEFAULT_SSO_PROTOCOL, DEFAULT_SSO_HOST, DEFAULT_SSO_PORT);
	private String ssoBasicHost = DEFAULT_SSO_HOST;
	private String ssoUsername;
	private String ssoPassword;
	private String ssoAdminGroupName;
	private String ssoAdminGroupDomain;
	private String ssoClockTolerance;

	/**
	 * May be null. In that case updateSsoServicesUrls skips the lookup and uses the default
	 * templates directly.
	 */
	private final ICmService cmService;

    /**
     * Constructor
     *
     * @param installationDir
     *            Installation directory.
     *
     * @param cmService
     *            Service used to look up the SSO service URIs.
     */
    public SsoConfiguration(String installationDir, ICmService cmService) throws IOException {
        super(installationDir, "sso");
        this.cmService = cmService;
    }

	@Override
	public String getConfigurationFile() {
		return SSO_CONFIGURATION_FILE;
	}

	@Override
	public Properties getProperties() {
		// The admin URL, token URL, advanced flag and clock tolerance are always written. Mode,
		// group domain, group name and username are written only when set, and the password is not
		// written at all.
		Properties properties = new LinkedProperties();
		properties.setProperty(SSO_ADMIN_URL, getSsoAdminUrl());
		properties.setProperty(SSO_STS_URL, getSsoTokenServiceUrl());
		if (getSsoMode() != null) {
			properties.setProperty(SSO_INSTALL_STATE, getSsoMode());
		}
		properties.setProperty(SSO_INSTALL_ADVANCED, Boolean.toString(isAdvancedSSO()));
		if (getSsoAdminGroupDomain() != null) {
			properties.setProperty(SSO_ADMIN_GROUP_DOMAIN, getSsoAdminGroupDomain());
		}
		if (getSsoAdminGroupName() != null) {
			properties.setProperty(SSO_ADMIN_GROUP_NAME, getSsoAdminGroupName());
		}
		if (getSsoUsername() != null) {
			properties.setProperty(SSO_ADMIN_USER_NAME, getSsoUsername());
		}
		properties.setProperty(SSO_CLOCK_TOLERANCE_SECONDS, getSsoClockTolerance());
		return properties;
	}

	@Override
	public void setProperties(Properties properties) {
		// Read before any URL, because setSsoAdminUrl and setSsoBasicHost behave differently
		// depending on this flag.
		String isAdvanced = properties.getProperty(SSO_INSTALL_ADVANCED, Boolean.FALSE.toString());
		setAdvancedSSO(Boolean.parseBoolean(isAdvanced));

		String adminUrl = properties.getProperty(SSO_ADMIN_URL);
		if (isAdvancedSSO()) {
			// A malformed or missing URL is logged and the previous value is kept. In advanced
			// mode, setSsoAdminUrl also sets the basic host from the URL's protocol and authority.
			try {
				setSsoAdminUrl(adminUrl);
			} catch (MalformedURLException e) {
				LoggerFactory.getLogger("global").warn("Error setting SSO Admin URL: " + adminUrl);
			}
			String tokenServiceUrl = properties.getProperty(SSO_STS_URL);
			try {
				setSsoTokenServiceUrl(tokenServiceUrl);
			} catch (MalformedURLException e) {
				LoggerFactory.getLogger("global").warn("Error setting SSO Token Service URL: " + tokenServiceUrl);
			}
		} else {
			// Only the protocol and authority of the stored admin URL are kept. setSsoBasicHost
			// then rebuilds both service URLs from them, so any path in the file is replaced.
			try {
				URL url = new URL(adminUrl);
				setSsoBasicHost(url.getProtocol() + "://" + url.getAuthority());
			} catch (MalformedURLException e) {
				LoggerFactory.getLogger("global").warn("Error setting SSO Basic Host from URL: " + adminUrl);
			}
		}

		String ssoMode = properties.getProperty(SSO_INSTALL_STATE);
		setSsoMode(ssoMode);

		String username = properties.getProperty(SSO_ADMIN_USER_NAME);
		setSsoUsername(username);

		String adminGroupDomain = properties.getProperty(SSO_ADMIN_GROUP_DOMAIN);
		setSsoAdminGroupDomain(adminGroupDomain);

		String adminGroupName = properties.getProperty(SSO_ADMIN_GROUP_NAME);
		setSsoAdminGroupName(adminGroupName);

		// A missing key yields "300", and the setter also maps a blank value to it.
		String clockToleranceValue = properties.getProperty(SSO_CLOCK_TOLERANCE_SECONDS, DEFAULT_CLOCK_TOLERANCE);
		setSsoClockTolerance(clockToleranceValue);
	}

	public String getSsoMode() {
		return ssoMode;
	}

	public void setSsoMode(String ssoMode) {
		if (!StringUtil.isBlank(ssoMode)) {
			this.ssoMode = ssoMode;
		} else {
			this.ssoMode = SSO_MODE_NEW;
		}
	}

	public boolean isAdvancedSSO() {
		return advancedSSO;
	}

	public void setAdvancedSSO(boolean advancedSSO) {
		this.advancedSSO = advancedSSO;
	}

	public String getSsoAdminUrl() {
		return ssoAdminUrl;
	}

	public void setSsoAdminUrl(String ssoAdminUrl) throws MalformedURLException {
		if (StringUtil.isBlank(ssoAdminUrl)) {
			throw new MalformedURLException("URL is null or empty!");
		}
		URL url = new URL(ssoAdminUrl);
		url = new URL(url.getProtocol(), url.getHost(), getSsoPort(url.getPort()), url.getFile());
		this.ssoAdminUrl = url.toString();
		if (isAdvancedSSO()) {
			setSsoBasicHost(url.getProtocol() + "://" + url.getAuthority());
		}
	}

	public String getSsoTokenServiceUrl() {
		return ssoTokenServiceUrl;
	}

	/**
	 * Applies the same normalisation as setSsoAdminUrl but never touches the basic host.
	 */
	public void setSsoTokenServiceUrl(String ssoTokenServiceUrl) throws MalformedURLException {
		if (StringUtil.isBlank(ssoTokenServiceUrl)) {
			throw new MalformedURLException("URL is null or empty!");
		}
		URL url = new URL(ssoTokenServiceUrl);
		url = new URL(url.getProtocol(), url.getHost(), getSsoPort(url.getPort()), url.getFile());
		this.ssoTokenServiceUrl = url.toString();
	}

	public String getSsoBasicHost() {
		return ssoBasicHost;
	}

	public void setSsoBasicHost(String ssoBasicHost) throws MalformedURLException {
		if (StringUtil.isBlank(ssoBasicHost)) {
			throw new IllegalArgumentException("Host is null or empty!");
		}
		String basicHost = ssoBasicHost.trim();
		if (!isAdvancedSSO()) {
			//base host must be in URL format
			if (!basicHost.toLowerCase().startsWith("http://") && !basicHost.toLowerCase().startsWith("https://")) {
				basicHost = IPHelper.escapeHost(basicHost);
				basicHost = "https://" + basicHost;
			}
			URL url = new URL(basicHost);
			updateSsoServicesUrls(url);
			url = new URL(getSsoAdminUrl());
			basicHost = url.getProtocol() + "://" + url.getAuthority();
		}
		this.ssoBasicHost = basicHost;
	}

	/**
	 * Asks cmService for the token and admin URIs, starting from its own CM URI or, when that is
	 * null, from the given URL; a URL that is not a valid URI throws MalformedURLException. Both
	 * results must be non-null to be used. Any failure in the lookup or in the setters is logged
	 * and treated as no result. Otherwise, or without a cmService, both URLs come from the default
	 * templates using only the URL's protocol, host and port.
	 */
	private void updateSsoServicesUrls(URL url) throws MalformedURLException {
		if (cmService != null) {
			URI uri = cmService.getCmUri();
			if (uri == null) {
				try {
					uri = new URI(url.toString());
				} catch (URISyntaxException e) {
					IgnoredException.ignore("Chained exception", e);
					throw new MalformedURLException(url.toString());
				}
			}
			try {
				if (uri != null) {
                    URI stsUri = cmService.getSsoStsUri(uri);
                    URI ssoAdminUri = cmService.getSsoAdminUri(uri);
					if (stsUri != null && ssoAdminUri != null) {
						setSsoTokenServiceUrl(stsUri.toString());
						setSsoAdminUrl(ssoAdminUri.toString());
						return;
					}
				}
			} catch (Throwable t) {
				LoggerFactory.getLogger("global").error(t.getMessage(), t);
			}
		}
		setSsoAdminUrl(String.format(DEFAULT_SSO_ADMIN_URL, url.getProtocol(), url.getHost(), getSsoPort(url.getPort())));
		setSsoTokenServiceUrl(String.format(DEFAULT_TOKEN_SERVICE_URL, url.getProtocol(), url.getHost(), getSsoPort(url.getPort())));
	}
	
	private int getSsoPort(int port) {
		return port > 0 ? port : DEFAULT_SSO_PORT;
	}

	public String getSsoUsername() {
		return ssoUsername;
	}

	public void setSsoUsername(String ssoUsername) {
		this.ssoUsername = ssoUsername;
	}

	public String getSsoPassword() {
		return ssoPassword;
	}

	public void setSsoPassword(String ssoPassword) {
		this.ssoPassword = ssoPassword;
	}

	public String getSsoAdminGroupName() {
		return ssoAdminGroupName;
	}

	public void setSsoAdminGroupName(String ssoAdminGroupName) {
		this.ssoAdminGroupName = ssoAdminGroupName;
	}

	public String getSsoAdminGroupDomain() {
		return ssoAdminGroupDomain;
	}

	public void setSsoAdminGroupDomain(String ssoAdminGroupDomain) {
		this.ssoAdminGroupDomain = ssoAdminGroupDomain;
	}

	/**
	 * Joins the parts as domain\name, so "corp" and "admins" give "corp\admins". Without a domain
	 * only the name is returned. Without a name the result is null even when a domain is set.
	 */
	public String getSsoAdminGroup() {
		if (ssoAdminGroupDomain != null && ssoAdminGroupName != null) {
			return ssoAdminGroupDomain + "\\" + ssoAdminGroupName;
		} else {
			return ssoAdminGroupName;
		}
	}

	/**
	 * Splits on a backslash. "corp\admins" sets both parts, and "a\b\c" uses only "a" and "b".
	 * Text with no backslash is stored whole as the name and leaves the current domain unchanged.
	 * So is "corp\", because split drops its trailing empty part. Null input is ignored.
	 */
	public void setSsoAdminGroup(String ssoAdminGroup) {
		if (ssoAdminGroup != null) {
			String[] domainAndName = ssoAdminGroup.split("\\\\");
			if (domainAndName.length > 1) {
				setSsoAdminGroupDomain(domainAndName[0]);
				setSsoAdminGroupName(domainAndName[1]);
			} else {
				setSsoAdminGroupName(ssoAdminGroup);
			}
		}
	}

	public String getSsoClockTolerance() {
		return ssoClockTolerance;
	}

	/**
	 * Trims the value, and blank input falls back to "300". The value is not checked to be
	 * numeric.
	 */
	public void setSsoClockTolerance(String ssoClockTolerance) {
		if (isNotBlank(ssoClockTolerance)) {
			this.ssoClockTolerance = ssoClockTolerance.trim();
		} else {
			this.ssoClockTolerance = DEFAULT_CLOCK_TOLERANCE;
		}
	}

	@Override
	public Map<String, String> getDefaultAuthenticationProperties() {
		Map<String, String> properties = super.getDefaultAuthenticationProperties();
		properties.put(VCO_SSO_BASIC_AUTHENTICATION_ENABLED, VCO_SSO_BASIC_AUTHENTICATION_ENABLED_DEFAULT_VALUE);
		return properties;
	}
}
