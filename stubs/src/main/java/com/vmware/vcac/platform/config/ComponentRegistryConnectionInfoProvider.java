// Stand-in for the automation platform's component registry connection settings contract.
package com.vmware.vcac.platform.config;

import java.net.URI;
import java.security.cert.X509Certificate;

/**
 * Where the component registry is and which SSL certificate it presents.
 */
public interface ComponentRegistryConnectionInfoProvider {

    URI getComponentRegistryUri();

    X509Certificate getComponentRegistrySslCertificate();
}
