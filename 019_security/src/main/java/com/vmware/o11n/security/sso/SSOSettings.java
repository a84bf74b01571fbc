/*
 * Supplies SSO configuration read from the SSO properties file, reloading the file whenever its
 * modification time changes. The STS and admin URLs come from the lookup service instead when one
 * is injected. Numeric settings fall back to fixed defaults when a key is absent or unparseable.
 * The act-as-token flag is read once from a system property when the object is built.
 */
package com.vmware.o11n.security.sso;

import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.security.services.ILookupService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SSOSettings {

	protected static final Logger log = LoggerFactory.getLogger(SSOSettings.class);

	private Properties pr = new Properties();

	/**
	 * A value of 0 means the file has not been loaded. File.lastModified also returns 0 for a
	 * missing file, so a missing file is retried on every call.
	 */
	private long lastFileModification;

	/**
	 * Boolean.valueOf is true only for "true" in any letter case; any other value gives false.
	 */
	private final boolean alwaysRequireActAsVcoToken = Boolean.valueOf(System.getProperty(
			SSOConstants.COM_VMWARE_O11N_SSO_REQUIRE_ALWAYS_ACT_AS_VCO_TOKEN, "true"));

	public SSOSettings() {

		loadIfNecessary();
	}

	/**
	 * Lazily reloads Property file, if modified.
	 */
	private void loadIfNecessary() {

		boolean loadIt = false;
		File fsso = new File(VSOPathConstants.getSSOPropertyFileName());

		if (lastFileModification == 0) {
			loadIt = true;
		} else {
			loadIt = lastFileModification != fsso.lastModified();
		}

		if (loadIt) {
			try (FileInputStream in = new FileInputStream(fsso)) {
				// Properties.load adds to pr without clearing it, so keys deleted from the file
				// keep their earlier values.
				pr.load(in);
			} catch (IOException e) {
				// dismiss exception
				// it is not so dramatic that we need this exception all the
				// time
				log.warn("Cannot access the property file " + VSOPathConstants.getSSOPropertyFileName());
			}
			// The timestamp is recorded even when loading fails, so a readable file with an
			// unchanged time is not re-read.
			lastFileModification = fsso.lastModified();
		}
	}

	/**
	 * Optional; when set, the SSO endpoints are taken from the lookup service.
	 */
	@Autowired(required = false)
	private ILookupService lookupService;

	public void setLookupService(ILookupService lookupService) {
		this.lookupService = lookupService;
	}

	public String getSTSURL() {
		if (lookupService != null) {
			// With a lookup service present, the properties file is not consulted for this URL.
			return lookupService.getSSOServiceEndPoint().getSTSURL();
		}
		loadIfNecessary();
		return pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_STS_URL);
	}

	public URI getSTSURI() throws URISyntaxException {
		// When no STS URL is configured, new URI(null) throws NullPointerException rather than
		// URISyntaxException.
		return new URI(getSTSURL());
	}

	public String getAdminURL() {
		if (lookupService != null) {
			return lookupService.getSSOServiceEndPoint().getAdminURL();
		}
		loadIfNecessary();
		return pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_ADMIN_URL);
	}

	public URI getAdminURI() throws URISyntaxException {
		return new URI(getAdminURL());
	}

	public String getVCOAdministratorDomain() {
		loadIfNecessary();
		return pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_ADMIN_GROUP_DOMAIN);
	}

	public String getVCOAdministratorGroup() {
		loadIfNecessary();
		return pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_ADMIN_GROUP_NAME);
	}

	/**
	 * 
	 * @return how long the Token is valid, in seconds. Default is 90 days.
	 */
	public long getTokenLifetimeInSeconds() {
		loadIfNecessary();
		// The default is 90 days, which is 7776000 seconds. The property value is read as seconds.
		long tokenLT = TimeUnit.DAYS.toSeconds(90);
		String tokenLifeTime = pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_TOKEN_LIFETIME);
		if (null != tokenLifeTime)
			try {
				tokenLT = Long.parseLong(tokenLifeTime);
			} catch (NumberFormatException e) {
				log.warn("Can't parse value for " + SSOConstants.COM_VMWARE_O11N_SSO_TOKEN_LIFETIME
						+ ",default one will be used", e);
			}
		return tokenLT;
	}

	public long getTokenLifeTimeInDays() {
		long days = TimeUnit.SECONDS.toDays(getTokenLifetimeInSeconds());
		// Results below one day are raised to 1. Example: 3600 s gives 0 days, which becomes 1.
		return days > 0 ? days : 1;
	};

	public int getTokenDelegateCount() {
		loadIfNecessary();
		// The default is 5; a missing key or a non-integer value keeps it.
		int delegationCount = 5;
		String delCount = pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_TOKEN_RENEW_COUNT);
		if (null != delCount)
			try {
				delegationCount = Integer.parseInt(delCount);
			} catch (NumberFormatException e) {
				log.warn("Can't parse value for " + SSOConstants.COM_VMWARE_O11N_SSO_TOKEN_RENEW_COUNT
						+ ",default one will be used", e);
			}
		return delegationCount;
	}

	/**
	 * 
	 * @return time difference in seconds tolerated between client and SSO
	 *         Server. Default is 300.
	 */
	public int getClockTolerance() {
		loadIfNecessary();
		// The default is 300 seconds. SSOCache multiplies this value by 1000 when it computes
		// token expiry.
		int clockTolerance = 300;
		String clockToleranceString = pr.getProperty(SSOConstants.COM_VMWARE_O11N_SSO_CLOCK_TOLERANCE_SEC);
		if (null != clockToleranceString)
			try {
				clockTolerance = Integer.parseInt(clockToleranceString);
			} catch (NumberFormatException e) {
				log.warn("Can't parse value for " + SSOConstants.COM_VMWARE_O11N_SSO_CLOCK_TOLERANCE_SEC
						+ ",default one will be used", e);
			}
		return clockTolerance;
	}

	/**
	 * @return the value of the system property
	 *         com.vmware.o11n.sso.require.always.act-as-vco.token, true if it
	 *         is not set
	 */
	public boolean alwaysRequireActAsVcoToken() {
		return alwaysRequireActAsVcoToken;
	}
}
