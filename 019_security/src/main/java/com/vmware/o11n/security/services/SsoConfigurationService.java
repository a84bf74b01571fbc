/*
 * Answers SSO configuration queries by forwarding each call. Principal names, roles and role
 * checks go to the SSOCache; the administrator domain, the administrator group and the
 * act-as-token flag come from SSOSettings; configuration validity is decided by SSORolesHelper.
 * Both collaborators are final and set once in the constructor.
 */
package com.vmware.o11n.security.services;

import com.vmware.o11n.config.IConfigurationContext;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.security.sso.admin.SSORolesHelper;

import java.util.List;
import java.util.Map;

/**
 * Simple SSO configuration with some caching capabilities.
 * 
 */
public class SsoConfigurationService implements ISsoConfigurationService {

	private final SSOCache ssoCache;
	private final SSOSettings ssoSettings;

	public SsoConfigurationService(SSOCache ssoCache, SSOSettings ssoSettings) {
		this.ssoCache = ssoCache;
		this.ssoSettings = ssoSettings;
	}

	public String getSSOSolutionPrincipal() {
		return this.ssoCache.getSSOSolutionPrincipal();
	}

	public String getVCOAdministratorDomain() {
		return this.ssoSettings.getVCOAdministratorDomain();
	}

	public String getVCOAdministratorGroup() {
		return this.ssoSettings.getVCOAdministratorGroup();
	}

	/**
	 * Returns the cache's map for the group as it stands; the meaning of its keys and lists
	 * belongs to SSOCache.
	 */
	public Map<String, List<String>> getSSORoles(String group) {
		return this.ssoCache.getSSORoles(group);
	}

	public String getSSOSolutionPrincipalUPNFormatted() {
		return this.ssoCache.getSSOSolutionPrincipalUPNFormatted();
	}

	public boolean isRoleValid(String group, String domain) {
		return this.ssoCache.isRoleValid(group, domain);
	}

	public boolean isConfigurationValid(IConfigurationContext configContext) {
		return SSORolesHelper.isSSOConfigurationValid(configContext);
	}

	public boolean alwaysRequireActAsVcoToken() {
		return this.ssoSettings.alwaysRequireActAsVcoToken();
	}

}
