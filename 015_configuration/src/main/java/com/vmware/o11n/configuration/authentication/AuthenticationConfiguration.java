/*
 * Base for the per-mode authentication settings, and a factory that maps a mode name to its
 * configuration class. A shared registry of modes decides which names are accepted; SSO starts out
 * absent and can be added or removed at runtime. Each instance loads its own copy of the main
 * server configuration when it is constructed. store writes the mode's own file before recording
 * the mode as the server's provider.
 */
package com.vmware.o11n.configuration.authentication;

import com.vmware.o11n.configuration.ConfigurationItem;
import com.vmware.o11n.configuration.VcoConfiguration;
import com.vmware.o11n.configuration.authentication.componentregistry.ComponentRegistryConfiguration;
import com.vmware.o11n.configuration.authentication.ldap.LdapConfiguration;
import com.vmware.o11n.configuration.authentication.sso.SsoConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AuthenticationConfiguration extends ConfigurationItem {
	public static final String MODE_LDAP = "ldap";
	public static final String MODE_SSO = "sso";
	public static final String MODE_COMPONENT_REGISTRY = "cafe";
	/**
	 * A concurrent map shared by every caller, whose keys are the accepted mode names and whose
	 * values are display labels.
	 */
	protected static final ConcurrentMap<String, String> modes = new ConcurrentHashMap<String, String>();
	static {
		modes.put(MODE_LDAP, "LDAP Authentication");
		modes.put(MODE_COMPONENT_REGISTRY, "Component registry authentication");

		disableSsoSupport();
	}

	/** the running mode */
	protected final String mode;
	
	/** the VMo configuration file */
	protected final VcoConfiguration vco;

	protected AuthenticationConfiguration(String installationDir, String mode) throws IOException {
		super(installationDir);

		this.mode = mode;

		vco = VcoConfiguration.getVcoConfiguration(installationDir);
	}
	
	public static AuthenticationConfiguration getAuthenticationConfiguration(String installationDir, String mode) throws IOException {
		AuthenticationConfiguration auth;
		
		if (MODE_LDAP.equals(mode)) {
			auth = new LdapConfiguration(installationDir);
		} else if (isSsoSupportEnabled() && MODE_SSO.equals(mode)) {
			auth = new SsoConfiguration(installationDir, null);
		} else if (MODE_COMPONENT_REGISTRY.equals(mode)) {
			auth = new ComponentRegistryConfiguration(installationDir, null);
		} else {
			throw new IllegalArgumentException("Invalid mode '" + mode + "'");
		}
		return auth;
	}
	
	public static AuthenticationConfiguration loadAuthenticationConfiguration(String installationDir, String mode) throws IOException {
		AuthenticationConfiguration auth = getAuthenticationConfiguration(installationDir, mode);
		// The factory only constructs the instance; this call fills it from its file.
		auth.load();
		
		return auth;
	}
	
	public String getMode() {
		return mode;
	}
	
	public void load(InputStream is) throws IOException {
		// A null stream falls back to reading the managed file.
		if (is == null) {
			load();
		} else {
			loadPropertiesInputStream(is);
		}
	}
	
	@Override
	public void store() throws IOException {
		super.store();
		
		// update and save the VMo configuration with the authentication-provider
		if (!getMode().equals(vco.getAuthenticationProvider())) {
			vco.setAuthenticationProvider(getMode());
			vco.store();
		}
	}
	
	protected static boolean isSsoSupportEnabled() {
		return modes.containsKey(AuthenticationConfiguration.MODE_SSO);
	}

	public static void enableSsoSupport() {
		modes.putIfAbsent(AuthenticationConfiguration.MODE_SSO, "SSO Authentication");
	}
	
	public static void disableSsoSupport() {
		modes.remove(AuthenticationConfiguration.MODE_SSO);
	}
	
	public static Map<String, String> getModes() {
		// This is a read-only view rather than a snapshot, so later enable or disable calls show
		// through it.
		return Collections.unmodifiableMap(modes);
	}
	
	public Map<String, String> getDefaultAuthenticationProperties() {
		return new HashMap<String, String>();
	}
}
