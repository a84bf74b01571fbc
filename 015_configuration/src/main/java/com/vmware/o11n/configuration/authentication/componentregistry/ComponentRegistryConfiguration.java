/*
 * Keeps the component registry URL, the service registration id and the service host as fields,
 * and converts them to and from this mode's properties file through getProperties and
 * setProperties. Reading the registration id generates a random UUID when none is set, so a stored
 * file always carries one.
 */
package com.vmware.o11n.configuration.authentication.componentregistry;

import com.vmware.o11n.configuration.authentication.AuthenticationConfiguration;
import com.vmware.o11n.configuration.cm.ICmService;

import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class ComponentRegistryConfiguration extends AuthenticationConfiguration {
	private static final String COMPONENT_REGISTRY_URL_PROPERTY = "vco.cafe.component-registry.url";
	private static final String CAFE_SERVICE_REGISTRATION_ID_PROPERTY = "vco.cafe.service.registrationid";
	private static final String COMPONENT_REGISTRY_CONFIG_FILE_NAME = "cafe.properties";
	private static final String CAFE_VCO_SERVICE_HOST_PROPERTY = "vco.cafe.service.host";

	private String componentRegistryUrl;
	private String cafeServiceRegistrationId;
	private String cafeVcoServiceHost;
	
	public ComponentRegistryConfiguration(String installationDir, ICmService cmService) throws IOException {
		super(installationDir, AuthenticationConfiguration.MODE_COMPONENT_REGISTRY);
	}
	
	public String getConfigurationFile() {
		return COMPONENT_REGISTRY_CONFIG_FILE_NAME;
	}
	
	public Properties getProperties() {
		Properties p = new Properties();
		// Properties.setProperty rejects null values, so fields that are not set are left out
		// of the stored properties.
		if (componentRegistryUrl != null) {
			p.setProperty(COMPONENT_REGISTRY_URL_PROPERTY, componentRegistryUrl);
		}
		// Always written, because the getter replaces a missing id with a new UUID and keeps it,
		// so later stores write the same value.
		p.setProperty(CAFE_SERVICE_REGISTRATION_ID_PROPERTY, getCafeServiceRegistrationId());
		if (cafeVcoServiceHost != null) {
			p.setProperty(CAFE_VCO_SERVICE_HOST_PROPERTY, cafeVcoServiceHost);
		}
		return p;
	}
	
	public void setProperties(Properties p) {
		// Keys absent from p set their fields to null, which clears any earlier values.
		componentRegistryUrl = p.getProperty(COMPONENT_REGISTRY_URL_PROPERTY);
		cafeServiceRegistrationId = p.getProperty(CAFE_SERVICE_REGISTRATION_ID_PROPERTY);
		cafeVcoServiceHost = p.getProperty(CAFE_VCO_SERVICE_HOST_PROPERTY);
	}

	public void setComponentRegistryUrl(String componentRegistryUrl) {
		this.componentRegistryUrl = componentRegistryUrl;
	}

	public String getComponentRegistryUrl() {
		return componentRegistryUrl;
	}

	public void setCafeServiceRegistrationId(String cafeServiceRegistrationId) {
		this.cafeServiceRegistrationId = cafeServiceRegistrationId;
	}

	public String getCafeServiceRegistrationId() {
		// A blank id such as "  " trims to empty and is treated like null. The getter assigns the
		// new id to the field, so two calls in a row return the same UUID.
		if (cafeServiceRegistrationId==null||cafeServiceRegistrationId.trim().equals("")) {
			this.cafeServiceRegistrationId = UUID.randomUUID().toString();
		}
		return cafeServiceRegistrationId;
	}

	public String getCafeVcoServiceHost() {
		return cafeVcoServiceHost;
	}

	public void setCafeVcoServiceHost(String cafeVcoServiceHost) {
		this.cafeVcoServiceHost = cafeVcoServiceHost;
	}
}
