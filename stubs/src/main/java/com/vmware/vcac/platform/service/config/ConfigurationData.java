// Stand-in for the automation platform's service configuration: properties plus the certificate handles of the service.
package com.vmware.vcac.platform.service.config;

import java.util.Properties;

import com.vmware.vcac.platform.security.CertificateHandle;

/**
 * Configuration of a platform service: its properties and certificate handles. Subclasses may
 * supply the handles by overriding the getters.
 */
public class ConfigurationData {

    private final Properties properties;
    private CertificateHandle componentRegistrySslCertificateHandle;
    private CertificateHandle solutionUserCertificateHandle;

    public ConfigurationData(Properties properties) {
        this.properties = properties == null ? new Properties() : properties;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public CertificateHandle getComponentRegistrySslCertificateHandle() {
        return componentRegistrySslCertificateHandle;
    }

    public void setComponentRegistrySslCertificateHandle(CertificateHandle handle) {
        this.componentRegistrySslCertificateHandle = handle;
    }

    /** The solution user's certificate handle (the name is spelt as its callers spell it). */
    public CertificateHandle getSolutionUserCertificateHanlde() {
        return solutionUserCertificateHandle;
    }

    public void setSolutionUserCertificateHandle(CertificateHandle handle) {
        this.solutionUserCertificateHandle = handle;
    }
}
