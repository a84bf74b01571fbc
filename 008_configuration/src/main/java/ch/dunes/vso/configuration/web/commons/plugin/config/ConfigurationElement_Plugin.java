/*
 * Adapts one plugin to the configuration element interface by passing load, save and validation to
 * the plugin's configuration adaptor. loadFromStream, loadConfiguration, saveToStream and
 * saveState call the adaptor only when the plugin reports itself configurable and otherwise just
 * log; validateConfiguration and revertState call it without that check. Validation turns the
 * adaptor's ConfigurationError array into info, warning or error elements, filling in missing
 * titles and descriptions. Each adaptor call catches any Throwable and logs or reports it instead
 * of passing it on. initialize must store the entry before validateConfiguration or applyChanges
 * use it.
 */
package ch.dunes.vso.configuration.web.commons.plugin.config;

import ch.dunes.util.Localizator;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;
import ch.dunes.vso.sdk.conf.ConfigurationError;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationElement_Plugin implements ConfigurationElement {

	/**
	 * Uses another class's loader but the same resource path as Config_Plugin, so both read their
	 * texts from one bundle.
	 */
	static Localizator _local = new Localizator(Config_Authentication.class.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	private static Logger log = LoggerFactory.getLogger(ConfigurationElement_Plugin.class);

	/**
	 * Fixed at construction; every method below works through this element and its adaptor.
	 */
	private PluginConfigurationElement pluginElement;
	private ConfigurationEntry configEntry;

	public ConfigurationElement_Plugin(PluginConfigurationElement source) {
		this.pluginElement = source;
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

	public void applyChanges() {
		configEntry.applyChanges();
	}

	/**
	 * Does what loadFromStream(null) does, except that it skips the not-configurable log line and
	 * logs the full stack trace on failure.
	 */
	public void loadConfiguration() {
		if (this.pluginElement.isConfigurable()) {
			log.info("Loading plugins configuration : " + this.pluginElement.getConfigurationName());
			try {
				this.pluginElement.getConfigurationAdaptor().loadConfiguration(null);
			} catch (Throwable e) {
				log.error(e.getMessage(), e);
			}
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
		// The stream goes to the adaptor unchanged; a failure is logged by plugin name only,
		// without the exception.
		if (this.pluginElement.isConfigurable()) {
			log.info("Exporting plugins configuration : " + this.pluginElement.getConfigurationName());
			try {
				this.pluginElement.getConfigurationAdaptor().saveConfiguration(stream);
			} catch (Throwable ex) {
				log.error("Unable to save configuration for plugin : " + this.pluginElement.getConfigurationName());
			}
		} else {
			log.info("Plugin : " + this.pluginElement.getConfigurationName() + " is not configurable");
		}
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
		if (this.pluginElement.isConfigurable()) {
			log.info("Loading plugins configuration : " + this.pluginElement.getConfigurationName());
			try {
				this.pluginElement.getConfigurationAdaptor().loadConfiguration(stream);
			} catch (Throwable e) {
				log.error("Unable to loading configuration for plugin : " + this.pluginElement.getConfigurationName());
			}
		} else {
			log.info("Plugin : " + this.pluginElement.getConfigurationName() + " is not configurable");
		}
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
		// Only stores the entry; unlike Config_Plugin, nothing is loaded at this point.
		configEntry = entry;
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
		try {
			List<ConfigurationError> configErrors = new ArrayList<ConfigurationError>();
			// Called without checking isConfigurable; any Throwable here or in the loop becomes
			// one error element titled PLUGIN_ERROR_TITLE, and elements added before it stay in
			// the list.
			ConfigurationError retErrors[] = this.pluginElement.getConfigurationAdaptor().validateConfiguration();
			// A null array counts as no errors, so the method returns an empty list.
			if (retErrors != null) {
				Collections.addAll(configErrors, retErrors);
			}
			if (configErrors != null && configErrors.size() > 0) {
				for (ConfigurationError configError : configErrors) {
					ConfigurationError.Severity severity = configError.severity;

					String title = null;
					// A null or empty title falls back to the plugin's display name and an empty
					// description to PLUGIN_ERROR_DESC; for example, title "" with description
					// "port missing" is shown under the display name with that description.
					if (configError.title == null || configError.title.equals("")) {
						title = this.pluginElement.getDisplayName();
					} else {
						title = configError.title;
					}

					String description = null;
					if (configError.description == null || configError.description.equals("")) {
						description = _local.getResourceString("PLUGIN_ERROR_DESC");
					} else {
						description = configError.description;
					}

					// A null severity is reported as info; a value matching none of the three
					// checks adds no element.
					if (severity != null) {
						if (severity == ConfigurationError.Severity.Info) {
							configEntry.createInfoValidationElement(errors, title, description);
						} else if (severity == ConfigurationError.Severity.Warning) {
							configEntry.createWarningValidationElement(errors, title, description);
						} else if (severity == ConfigurationError.Severity.Error) {
							configEntry.createErrorValidationElement(errors, title, description);
						}
					} else {
						configEntry.createInfoValidationElement(errors, title, description);
					}

				}
			}
		} catch (Throwable e) {
			this.configEntry.createErrorValidationElement(errors, ConfigurationElement_Plugin._local
					.getResourceString("PLUGIN_ERROR_TITLE"), e.getMessage());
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
		// Returns true even when the adaptor fails to save; the failure is only logged along with
		// its stack trace.
		if (this.pluginElement.isConfigurable()) {
			log.info("Saving plugins configuration : " + this.pluginElement.getConfigurationName());
			try {
				this.pluginElement.getConfigurationAdaptor().saveConfiguration(null);
			} catch (Throwable ex) {
				log.error("Unable to save configuration for plugin : " + this.pluginElement.getConfigurationName(), ex);
			}
		} else {
			log.info("Plugin : " + this.pluginElement.getConfigurationName() + " is not configurable");
		}
		return true;
	}

	/**
	 * Reloads through the adaptor without the isConfigurable check that loadFromStream makes, and
	 * failures are logged without the exception.
	 */
	public void revertState() {
		log.info("Saving plugins configuration : " + pluginElement.getConfigurationName());
		try {
			pluginElement.getConfigurationAdaptor().loadConfiguration(null);
		} catch (Throwable ex) {
			log.error("Unable to save configuration for plugin : " + pluginElement.getConfigurationName());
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
		// Always true, so this element can never be turned off from here.
		return true;
	}
}
