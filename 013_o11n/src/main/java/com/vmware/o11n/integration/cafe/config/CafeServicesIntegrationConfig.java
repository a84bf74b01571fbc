/*
 * Spring configuration, active only under the cafe profile, that wires the component-registry
 * integration from environment and system properties. This server is registered with the registry
 * while the solutionRestClientManager bean is created, and ComponentRegistry is built on that same
 * manager. Because the class is a @Configuration, calls from one bean method to another return the
 * container's singletons rather than new instances.
 */
package com.vmware.o11n.integration.cafe.config;

import com.vmware.o11n.integration.cafe.OwnerCacheManager;
import com.vmware.o11n.integration.cafe.initialization.ServiceRegistryInitializer;
import com.vmware.o11n.integration.cafe.initialization.VCOServiceSpec;
import com.vmware.o11n.integration.cafe.services.CafeServicesFactory;
import com.vmware.o11n.integration.cafe.services.ComponentRegistry;
import com.vmware.o11n.integration.cafe.sso.DelegationChainVerifierImpl;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.platform.config.ComponentRegistryConnectionInfoProvider;
import com.vmware.vcac.platform.service.config.ComponentRegistryConnectionInfoProviderImpl;

import java.net.URI;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile(value = { "cafe" })
public class CafeServicesIntegrationConfig {

    @Value("#{environment['vco.cafe.component-registry.url']}")
    private String componentRegistryUrl;

    // When the property is absent or null, the Elvis operator falls back to a fixed literal alias,
    // so unlike componentRegistryUrl this field is not left null.
    @Value("#{environment['vco.cafe.component-registry.cert.alias']?:'vco.cafe.component-registry.ssl.certificate'}")
    private String componentRegistrySslCertAlias;

    // SpEL selection over the system-properties map keeps only the entries whose key starts with
    // vco.cafe.property., giving an empty map when none match.
    @Value("#{systemProperties.?[key.startsWith('vco.cafe.property.')]}")
    private Map<String, String> customServiceAttributes; 

    @Bean(initMethod = "init")
    public VCOServiceSpec vcoServiceSpec() {
        return new VCOServiceSpec();
    }

    @Bean
    public DelegationChainVerifierImpl delegatingChainVerifier() {
        return new DelegationChainVerifierImpl();
    }

    @Bean
    public CafeServicesFactory cafeServicesFactory() {
        return new CafeServicesFactory();
    }

    @Bean
    public ComponentRegistryConnectionInfoProvider componentRegistryConnectionInfoProvider() {
        try {
            // Any failure, such as a malformed or null URL or an error in the certificate lookup,
            // is rethrown unchecked, so creating this bean and therefore starting the context
            // fails.
            return new ComponentRegistryConnectionInfoProviderImpl(new URI(
                    componentRegistryUrl),
                    JSSECACertsCache.getInstance().getCertificate(componentRegistrySslCertAlias));
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    @Bean(name = "componentRegistrySslCertAlias")
    public String componentRegistrySslCertAlias() {
        return componentRegistrySslCertAlias;
    }

    @Bean
    public ServiceRegistryInitializer vcoServicePublisher() {
        ServiceRegistryInitializer registryInitializer = new ServiceRegistryInitializer();
        registryInitializer.setCustomServiceAttributes(customServiceAttributes);
        return registryInitializer;
    }

    @Bean
    public SolutionRestClientManager solutionRestClientManager() {
        // vcoServicePublisher() returns the singleton initializer, with its custom attributes
        // already set, and registration happens on that instance.
        return vcoServicePublisher().registerVCOInComponentRegistry();
    }

    @Bean
    public ComponentRegistry componentRegistry() {
        return new ComponentRegistry(solutionRestClientManager());
    }
    
    @Bean
    public OwnerCacheManager ownerCacheManager() {
        return new OwnerCacheManager();
    }

}
