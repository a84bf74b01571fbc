/*
 * Keeps the general server settings in fields and copies them between the VcoConfiguration
 * properties of the install path, a properties stream used for import and export, and getter and
 * setter pairs a form binds to. initialize fills the fields from the current configuration,
 * saveState writes them back through saveDunesProperties, and loadFromStream and saveToStream
 * exchange them with a stream. The password stays clear in memory and is encrypted with
 * EncryptHelper whenever it is written out.
 */
package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.vmware.o11n.configuration.VcoConfiguration;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_General implements ConfigurationElement {
	private static Logger log = LoggerFactory.getLogger(Config_General.class);

	private String logExpirationDays;
	private String maxworkflow;
	private String user;
	private String password;
	private boolean webViewDevMode;
	private String webViewDevPath;

	/**
	 * Set only by initialize; applyChanges dereferences it, so initialize must run first.
	 */
	private ConfigurationEntry configEntry;

	static Localizator _local = new Localizator(Config_General.class.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	public Config_General() {
	}

	/**
	 * Overwrites the general keys in the current install properties and stores them. A null user
	 * or web view path becomes an empty string, in the field as well as in the file.
	 */
	public void saveDunesProperties() throws IOException {
		VcoConfiguration vco = null;
		vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
		Properties prop = vco.getProperties();

		prop.setProperty(ConfigurationUtils.LOG_EXPIRATION_DAYS, logExpirationDays);
		prop.setProperty(ConfigurationUtils.MaxWorkflow, maxworkflow);
		if (user == null)
			user = "";
		prop.setProperty(ConfigurationUtils.AutoLoginUserName, user);

		// A null password is stored as an empty value; otherwise only the encrypted form reaches
		// the file.
		if (getPassword() == null) {
			prop.setProperty(ConfigurationUtils.AutoLoginPassword, "");
		} else {
			prop.setProperty(ConfigurationUtils.AutoLoginPassword, EncryptHelper.encrypt(getPassword()));
		}
		prop.setProperty("org.apache.tapestry.disable-caching",
				new Boolean(webViewDevMode).toString());
		if (webViewDevPath == null)
			webViewDevPath = "";
		prop.setProperty("ch.dunes.vso.webview.engine.webviews-folder-path",
				webViewDevPath);

		vco.setProperties(prop);
		vco.store();
	}

	@Override
	public void loadFromStream(InputStream stream) {
		Properties prop = new Properties();

		try {
			if (stream == null) {
				// set values to be used in the components.
				VSOConfiguration.getConfiguration().fillFromDunesProperties(prop);
			} else {
				prop.load(stream);
				// set values to be used in the components.

				if (prop.getProperty("encoded.vco.db.password") != null) {
					// The encoded database password from an exported file goes straight into the
					// install configuration instead of into a field.
					VcoConfiguration vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
					Properties fileProp = vco.getProperties();
					fileProp.setProperty("encoded.vco.db.password", prop.getProperty("encoded.vco.db.password"));
					vco.setProperties(fileProp);
					vco.store();
				}
			}

			String expirationDays = prop.getProperty(ConfigurationUtils.LOG_EXPIRATION_DAYS);
			setLogExpirationDays(expirationDays);

			String txtmaxworkflow = prop.getProperty(ConfigurationUtils.MaxWorkflow);
			// Missing keys fall back to older key names, e.g. a file with only
			// general-max-number-execution=10 still gives maxworkflow 10.
			if (txtmaxworkflow == null) {
				txtmaxworkflow = prop.getProperty("general-max-number-execution");
			}
			setMaxworkflow(txtmaxworkflow);

			String txtuser = prop.getProperty(ConfigurationUtils.AutoLoginUserName);
			if (txtuser == null) {
				txtuser = prop.getProperty("general-web-auto-login-username");
			}
			setUser(txtuser);

			String txtpassword = prop.getProperty(ConfigurationUtils.AutoLoginPassword);
			if (txtpassword == null) {
				txtpassword = prop.getProperty("general-web-auto-login-password");
			}
			// An undecryptable value leaves the password null instead of aborting the load.
			try {
				txtpassword = EncryptHelper.decrypt(txtpassword);
			} catch (IllegalArgumentException ex) {
				txtpassword = null;
				log.debug("Error while loading the password", ex);
			}
			setPassword(txtpassword);

			String webViewDisableCache = prop
					.getProperty("org.apache.tapestry.disable-caching");
			String webViewDevPath = prop.getProperty("ch.dunes.vso.webview.engine.webviews-folder-path");
			// A missing key means dev mode off, as does any text that is not true, ignoring case.
			if (webViewDisableCache != null) {
				setWebViewDevMode(Boolean.parseBoolean(webViewDisableCache));
			} else {
				setWebViewDevMode(false);
			}
			setWebViewDevPath(webViewDevPath);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void saveToStream(OutputStream stream) {
		if (stream != null) {
			try {
				Properties prop = new Properties();

				if (logExpirationDays != null) {
					prop.setProperty(ConfigurationUtils.LOG_EXPIRATION_DAYS, logExpirationDays);
				}

				if (maxworkflow != null)
					prop.setProperty(ConfigurationUtils.MaxWorkflow, maxworkflow);

				if (user != null) {
					prop.setProperty(ConfigurationUtils.AutoLoginUserName, user);
				}

				if (getPassword() == null) {
					prop.setProperty(ConfigurationUtils.AutoLoginPassword, "");
				} else {
					prop.setProperty(ConfigurationUtils.AutoLoginPassword, EncryptHelper
							.encrypt(getPassword()));
				}
				prop.setProperty("org.apache.tapestry.disable-caching",
						Boolean.toString(webViewDevMode));
				
				if(webViewDevPath != null)
				prop.setProperty("ch.dunes.vso.webview.engine.webviews-folder-path",
						webViewDevPath);

				// Antialiasing is always exported as true, and the encoded database password is
				// added when present, under the key loadFromStream checks for.
				prop.setProperty("ch.dunes.gui.antialiasing", "true");
				
				String encoded = VSOConfiguration.getConfiguration().getEncodedDBPassword();
				if (encoded != null) {
					prop.setProperty("encoded.vco.db.password", encoded);
				}
				
				prop.store(stream, null);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void initialize(ConfigurationEntry entry) {
		configEntry = entry;
		loadFromStream(null);
	}

	public Component getConfigurationComponent() {
		return null;
	}

	@Override
	public List<ValidationElement> validateConfiguration(ConfigurationEntry entry) {
		return null;
	}

	@Override
	public boolean saveState() {
		try {
			saveDunesProperties();
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	public void revertState() {
	}

	public void didSelectElement() {
	}

	public void didDeselectElement() {
	}

	protected void applyChanges() {
		configEntry.applyChanges();
	}

	@Override
	public void willStartValidation() {
	}

	public void didEndValidation() {
	}

	public Component getAccessoryComponent() {
		return null;
	}

	public String getLogExpirationDays() {
		return logExpirationDays;
	}

	public void setLogExpirationDays(String logExpirationDays) {
		this.logExpirationDays = logExpirationDays;
	}

	public String getMaxworkflow() {
		return maxworkflow;
	}

	public void setMaxworkflow(String maxworkflow) {
		this.maxworkflow = maxworkflow;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns a fixed run of tab characters when a password is set and an empty string otherwise,
	 * so this getter never exposes the real password.
	 */
	public String getPasswordSecured() {
		return StringUtils.isEmpty(password) ? "" : "\t\t\t\t\t\t\t\t";
	}

	/**
	 * Takes a new password only when it is non-empty and differs from that placeholder; posting
	 * the placeholder back, or an empty value, keeps the current one, and only turns a null
	 * password into an empty string.
	 */
	public void setPasswordSecured(String password) {
		if (!StringUtils.isEmpty(password) && !"\t\t\t\t\t\t\t\t".equals(password)) {
			this.password = password;
		} else if (this.password == null) {
			this.password = "";
		}
	}

	@Override
	public boolean getEnabled() {
		return true;
	}

	public boolean isWebViewDevMode() {
		return webViewDevMode;
	}

	public void setWebViewDevMode(boolean webViewDevMode) {
		this.webViewDevMode = webViewDevMode;
	}

	public String getWebViewDevPath() {
		return webViewDevPath;
	}

	public void setWebViewDevPath(String webViewDevPath) {
		this.webViewDevPath = webViewDevPath;
	}
}
