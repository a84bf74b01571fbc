/*
 * Holds the server's main properties file in memory, layered over an optional defaults file kept
 * beside it in the configuration directory. The constructor loads at once, so an instance is
 * populated or construction throws. The stored authentication provider ties this class to
 * AuthenticationConfiguration: setting it merges that mode's default keys, and
 * loadAuthenticationConfiguration builds and loads the matching mode.
 */
package com.vmware.o11n.configuration;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.LinkedProperties;

import com.vmware.o11n.configuration.authentication.AuthenticationConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class VcoConfiguration extends ConfigurationItem {
	private static final String VCO_CONFIGURATION_FILE = "vmo.properties";

	private static final String VCO_DEFAULT_CONFIGURATION_FILE = VCO_CONFIGURATION_FILE + ".default";

	public static final String VCO_AUTHENTICATION_PROVIDER = "ch.dunes.authentication.provider";

	public static final String VCO_ENABLE_UNSUPPORTED_DB_PROVIDERS = "ch.dunes.config.enable-unsupported-db-providers";

	/**
	 * the VMo properties
	 */
	private Properties properties = new LinkedProperties();

	/**
	 * Private so that instances come from getVcoConfiguration, which first checks that the
	 * installation directory exists.
	 */
	private VcoConfiguration(String installationDir) throws IOException {
		super(installationDir);

		load();
	}
	
	public static VcoConfiguration getVcoConfiguration(String dir) throws IOException {
		return new VcoConfiguration(validateDirectory(dir));
	}
	
	@Override
	public String getConfigurationFile() {
		return VCO_CONFIGURATION_FILE;
	}

	@Override
	public Properties getProperties() {
		// Returns a copy, so a caller that edits the result does not change this configuration
		// until it passes the copy back through setProperties.
		Properties p = new LinkedProperties();
		p.putAll(properties);
		return p;
	}

	@Override
	public void setProperties(Properties p) {
		// Clearing first drops keys that are missing from p instead of keeping them from an
		// earlier load.
		properties.clear();
		properties.putAll(p);
	}
	
	public String getAuthenticationProvider() {
		return properties.getProperty(VCO_AUTHENTICATION_PROVIDER);
	}
	
	public void setAuthenticationProvider(String authenticationProvider) {
		// A null or blank argument falls back to LDAP. The mode is recorded even when the lookup
		// below fails, for example when a disabled SSO mode or an unknown name makes the factory
		// throw IllegalArgumentException.
		String mode = AuthenticationConfiguration.MODE_LDAP; // default is LDAP

		if (isNotBlank(authenticationProvider)) {
			mode = authenticationProvider;
		}

		properties.setProperty(VCO_AUTHENTICATION_PROVIDER, mode);

		try {
			AuthenticationConfiguration authConfiguration = AuthenticationConfiguration.getAuthenticationConfiguration(installationDir, mode);
			Map<String, String> authenticationProperties = authConfiguration.getDefaultAuthenticationProperties();

			setDefaultAuthenticationProviderProperties(authenticationProperties);
		} catch (Exception e) {
			IgnoredException.ignore(e);
		}
	}
	
	public boolean hasEnableUnsupportedDBProviders() {
		// parseBoolean gives true only for "true" in any letter case, so an absent key reads as
		// false.
		return Boolean.parseBoolean(properties.getProperty(VCO_ENABLE_UNSUPPORTED_DB_PROVIDERS));
	}
	
	public AuthenticationConfiguration loadAuthenticationConfiguration() throws IOException {
		// With no provider stored, the mode is null and the factory rejects it with an
		// IllegalArgumentException.
		return AuthenticationConfiguration.loadAuthenticationConfiguration(installationDir, getAuthenticationProvider());
	}
	
	@Override
	public void load() throws IOException {
		File configPath=new File(installationDir, SERVER_CONFIGURATION_DIR);
		final File f = new File(configPath, VCO_DEFAULT_CONFIGURATION_FILE);
		
		if (f.exists()) {
			final Properties prop = new LinkedProperties();
			executeWithSync(new FileTaskCallback() {
				public void execute() throws IOException {
					InputStream is = null;
					try {
						is = new BufferedInputStream(new FileInputStream(f));
						prop.load(is);
					} finally {
						closeQuietly(is);
					}
				}
			});
			
			// The main file's values pass through setProperties into properties and are then
			// copied over the defaults, so a key found in both files keeps the main file's value.
			// If the main file is absent, whatever properties already held is layered on instead.
			File configF=new File(configPath, VCO_CONFIGURATION_FILE);
			if (configF.exists()) {
				super.load();
			}
			prop.putAll(properties);
			this.properties=prop;
		} else
			super.load();
	}

	private void setDefaultAuthenticationProviderProperties(Map<String, String> defaultProperties) {
		for (Map.Entry<String, String> property : defaultProperties.entrySet()) {
			// Only missing keys are added, so values already set are not overwritten by the mode's
			// defaults.
			if (!properties.containsKey(property.getKey())) {
				properties.setProperty(property.getKey(), property.getValue());
			}
		}
	}
}
