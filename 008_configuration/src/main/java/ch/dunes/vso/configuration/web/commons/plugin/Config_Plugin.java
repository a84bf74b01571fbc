/*
 * Holds the shared plugin settings: the credentials used for plugin installation and the enabled
 * flag of each plugin. setupPlugins reads an XML properties file of installed versions and the
 * service status once. It then gives every plugin in the list a localized install-status text and
 * keeps that list for saveToStream. initialize, loadFromStream and revertState read the install
 * username and encrypted password from the plugin state file. saveState writes disabled plugins
 * and the credentials back to that file, so a plugin list must be set before saving; the username
 * and password setters record changes that decide whether the stored password is cleared.
 */
package ch.dunes.vso.configuration.web.commons.plugin;

import ch.dunes.plugin.PluginVersionHelper;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_Plugin implements ConfigurationElement {

	private static Logger log = LoggerFactory.getLogger(Config_Plugin.class);

	/**
	 * Set by setupPlugins or setPluginList; saveToStream iterates it outside its try block, so it
	 * must be non-null before saving.
	 */
	private List<PluginConfigurationElement> pluginList;

	private ConfigurationEntry configEntry;

	/**
	 * Kept in clear text in memory; the password is encrypted only when saveToStream writes it and
	 * decrypted when loadFromStream reads it.
	 */
	private String installUsername;
	private String installPassword;
	/**
	 * Recomputed by the setters on every call rather than kept once set, so a later call with an
	 * unchanged value resets the flag to false.
	 */
	private boolean usernameChanged;
	private boolean passwordChanged;

	static Localizator _local = new Localizator(Config_Plugin.class.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	/**
	 * Works on the caller's list in place: each element gets an info text and an enabled flag, and
	 * then the same list object becomes pluginList.
	 */
	public synchronized void setupPlugins(List<PluginConfigurationElement> elements) {
		Properties installedVersionProperties = new Properties();
		// A missing or unreadable versions file leaves the properties empty, so every plugin's
		// installed version is looked up as null.
		try {
			String path = ConfigurationUtils.getPluginInstalledVersionFile();
			if (new File(path).exists()) {
				FileInputStream in = new FileInputStream(path);
				installedVersionProperties.loadFromXML(in);
				in.close();
			}
		} catch (Exception ex) {
			log.warn("Exception while loading plugins' versions: " + ex.getMessage());
			log.trace(ex.getMessage(), ex);
		}
		// Stays -1 when the status call fails, which matches no check below, so the version
		// comparison decides the label.
		int vcoServerStatus = -1;
		try {
			vcoServerStatus = ServiceManagerFactory.createServiceManager().serviceStatus();
		} catch (Exception e) {
			log.warn("Exception while retrieving vCO service status: " + e.getMessage());
			log.trace(e.getMessage(), e);
		}
		for (PluginConfigurationElement plugin : elements) {

			// Looked up by configuration name; null when the file has no entry for this plugin.
			String installedVersion = installedVersionProperties.getProperty(plugin.getConfigurationName());

			if (plugin.hasInstallActions()) {
				// has install action
				PluginVersionHelper.Version installed = PluginVersionHelper.decodeInstalledVersion(installedVersion);
				PluginVersionHelper.Version current = new PluginVersionHelper.Version(plugin.getVersion(),
						plugin.getBuildNumber());
				// The checks run in order, so an unknown service status or a development build
				// overrides the comparison; otherwise a positive diff gives NEED_INSTALL, a
				// negative one BAD_INSTALLATION and zero INSTALLATION_ALREADY_DONE.
				long diff = PluginVersionHelper.compareInstalledVersion(current, installed);
				// status 2: service state unknown
				if (vcoServerStatus == 2) {
					plugin.setInfoText(_local.getResourceString("UNKNOWN"));
				// build number -9999: development build
				} else if (current.buildNumber == -9999L) {
					plugin.setInfoText(_local.getResourceString("DEV_INSTALLATION"));
				} else if (diff > 0) {
					plugin.setInfoText(_local.getResourceString("NEED_INSTALL"));
				} else if (diff < 0) {
					plugin.setInfoText(_local.getResourceString("BAD_INSTALLATION"));
				} else {
					plugin.setInfoText(_local.getResourceString("INSTALLATION_ALREADY_DONE"));
				}
			} else {
				plugin.setInfoText(_local.getResourceString("NOTHING_TO_INSTALL"));
			}

			// Copies the plugin's state into the enabled flag that saveToStream later reads.
			plugin.setEnabled(plugin.getState());
		}

		setPluginList(elements);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.vso.configuration.web.commons.ConfigurationElement#loadFromStream
	 * (java.io.InputStream)
	 */
	@Override
	public void loadFromStream(InputStream stream) {
		try {
			// A null stream falls back to the plugin state file; if that file is absent the
			// properties stay empty and both credentials become null.
			Properties prop = new Properties();
			if (stream != null) {
				prop.loadFromXML(stream);
			} else {
				String path = ConfigurationUtils.getPluginStateConfigurationFile();
				if (new File(path).exists()) {
					prop.loadFromXML(new FileInputStream(path));
				}
			}
			String uname = prop.getProperty("ch.dunes.vso.plugin.install-username");
			this.installUsername = uname;

			String pwd = prop.getProperty("ch.dunes.vso.plugin.install-password");
			// If decryption throws, the catch below runs after the username was already replaced,
			// so the old password stays in memory next to the new username.
			if (pwd != null) {
				pwd = EncryptHelper.decrypt(pwd);
			}
			this.installPassword = pwd;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.vso.configuration.web.commons.ConfigurationElement#saveToStream
	 * (java.io.OutputStream)
	 */
	@Override
	public void saveToStream(OutputStream stream) {
		Properties prop = new Properties();
		// Only disabled plugins get a key: a plugin named "Mail" yields "mail.state=disabled",
		// while enabled plugins are absent from the output.
		for (PluginConfigurationElement plugin : pluginList) {
			String pluginName = plugin.getConfigurationName();
			boolean enabled = plugin.getEnabled();
			String key = pluginName.toLowerCase() + ".state";
			if (!enabled) {
				prop.setProperty(key, "disabled");
			}
		}

		// Credentials are written only when a username is set; with a null username neither
		// credential key appears in the new file.
		if (this.installUsername != null) {

			// A new username without a new password blanks the password, so the previous account's
			// password is not saved under the new name.
			if (this.usernameChanged && !this.passwordChanged) {
				this.installPassword = "";
			}
			prop.setProperty("ch.dunes.vso.plugin.install-username", this.installUsername);
			String pwd = EncryptHelper.encrypt(new String(this.installPassword));
			prop.setProperty("ch.dunes.vso.plugin.install-password", pwd);
		}

		try {
			boolean closeIt = false;
			// With no stream it writes the state file and closes it; a stream passed in by the
			// caller is left open.
			if (stream == null) {
				String path = ConfigurationUtils.getPluginStateConfigurationFile();
				stream = new FileOutputStream(path);
				closeIt = true;
			}
			if (stream != null) {
				prop.storeToXML(stream, null);
				if (closeIt) {
					stream.close();
				}
			}
		} catch (Exception e) {
			// Write failures are logged here and not rethrown, so saveState still reports success
			// for them.
			log.error(e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.configuration.web.commons.ConfigurationElement#
	 * willStartValidation()
	 */
	@Override
	public void willStartValidation() {
	}

	public void didEndValidation() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.vso.configuration.web.commons.ConfigurationElement#initialize(
	 * ch.dunes.vso.configuration.web.commons.ConfigurationEntry)
	 */
	@Override
	public void initialize(ConfigurationEntry entry) {
		// Keeps the entry for validateConfiguration and applyChanges, then loads the saved
		// credentials from the state file.
		this.configEntry = entry;
		this.loadFromStream(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.configuration.web.commons.ConfigurationElement#
	 * validateConfiguration(ch.dunes.vso.configuration.web.commons.
	 * ConfigurationEntry)
	 */
	@Override
	public List<ValidationElement> validateConfiguration(ConfigurationEntry entry) {
		List<ValidationElement> errors = new ArrayList<ValidationElement>();
		// Skipped for a null or empty username, so no username means no validation errors.
		if (this.installUsername != null && this.installUsername.length() != 0) {
			try {
				// Uses the authentication element registered as "ldap" in the same panel and
				// reloads its stored state in LDAP mode; any exception, including a failed cast or
				// a rejected user, becomes one error element with the exception message.
				BaseConfig_Authentication configElement = (BaseConfig_Authentication) entry
						.getConfigurationPanel().getConfigurationEntry("ldap").getConfigElement();
				if ("ldap".equals(configElement.getAuthenticationMode())) {
					configElement.loadFromStream(null);
				}
				configElement.validateUser(installUsername, installPassword);
			} catch (Exception e) {
				String title = _local.getResourceString("INSTALL_CREDENTIAL_ERROR");
				this.configEntry.createErrorValidationElement(errors, title, e.getMessage());
				log.warn(e.getMessage());
			}
		}
		return errors;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.vso.configuration.web.commons.ConfigurationElement#saveState()
	 */
	@Override
	public boolean saveState() {
		// Returns false only when saveToStream throws, such as from encryption or an unset plugin
		// list; errors it logs itself still give true.
		try {
			this.saveToStream(null);
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	public void revertState() {
		try {
			// Rereads the state file to drop unsaved credential edits; the change flags keep their
			// current values.
			this.loadFromStream(null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public void didSelectElement() {
	}

	public void didDeselectElement() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.vso.configuration.web.commons.ConfigurationElement#
	 * getEnabled()
	 */
	@Override
	public boolean getEnabled() {
		return true;
	}

	protected void applyChanges() {
		configEntry.applyChanges();
	}

	public List<PluginConfigurationElement> getPluginList() {
		return pluginList;
	}

	public void setPluginList(List<PluginConfigurationElement> plugins) {
		this.pluginList = plugins;
	}

	public String getInstallPassword() {
		return installPassword;
	}

	public void setInstallPassword(String installPassword) {
		this.installPassword = installPassword;
	}

	public String getInstallUsername() {
		return installUsername;
	}

	public void setInstallUsername(String installUsername) {
		// StringUtils.equals treats two nulls as equal, so replacing null with null does not count
		// as a change.
		if (!StringUtils.equals(this.installUsername, installUsername)) {
			this.usernameChanged = true;
		} else {
			this.usernameChanged = false;
		}
		this.installUsername = installUsername;
	}

	// a stored password is shown as a mask of tab characters
	public String getInstallPasswordSecured() {
		return StringUtils.isEmpty(installPassword) ? "" : "\t\t\t\t\t\t\t\t";
	}

	public void setInstallPasswordSecured(String password) {
		// A non-empty value other than the mask replaces the password; an empty value or the mask
		// keeps the stored one, except that a null stored password becomes "" and counts as
		// changed.
		if (!StringUtils.isEmpty(password) && !"\t\t\t\t\t\t\t\t".equals(password)) {
			this.installPassword = password;
			this.passwordChanged = true;
		} else if (this.installPassword == null) {
			this.installPassword = "";
			this.passwordChanged = true;
		} else {
			this.passwordChanged = false;
		}
	}

}
