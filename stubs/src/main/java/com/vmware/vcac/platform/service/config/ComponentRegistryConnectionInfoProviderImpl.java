// Stand-in for the automation platform's fixed component registry connection settings.
package com.vmware.vcac.platform.service.config;

import java.net.URI;
import java.security.cert.X509Certificate;

import com.vmware.vcac.platform.config.ComponentRegistryConnectionInfoProvider;

/**
 * Registry URI and certificate given at construction.
 */
public class ComponentRegistryConnectionInfoProviderImpl implements ComponentRegistryConnectionInfoProvider {

    private final URI componentRegistryUri;
    private final X509Certificate componentRegistrySslCertificate;

    public ComponentRegistryConnectionInfoProviderImpl(URI componentRegistryUri,
            X509Certificate componentRegistrySslCertificate) {
        this.componentRegistryUri = componentRegistryUri;
        this.componentRegistrySslCertificate = componentRegistrySslCertificate;
    }

    @Override
    public URI getComponentRegistryUri() {
        return componentRegistryUri;
    }

    @Override
    public X509Certificate getComponentRegistrySslCertificate() {
        return componentRegistrySslCertificate;
    }
}
