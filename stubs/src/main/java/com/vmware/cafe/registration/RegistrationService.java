// Stand-in for the component registry's registration client: records the registration in the in-process registry record.
package com.vmware.cafe.registration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.core.componentregistry.rest.client.service.InMemoryComponentRegistry;

/**
 * Registers a service in the component registry. The registry is not rebuilt: the registration is
 * kept in the in-process record ({@link InMemoryComponentRegistry}). The default system tenant
 * comes from the system property {@value #SYSTEM_TENANT_PROPERTY} (default "vsphere.local").
 */
public class RegistrationService {

    public static final String SYSTEM_TENANT_PROPERTY = "platform.registry.system-tenant";

    private static final Logger logger = LoggerFactory.getLogger(RegistrationService.class);

    private final ServiceIdentity serviceIdentity;
    private final RestClientEndPointFactory componentRegistryEndPoint;

    public RegistrationService(ServiceIdentity serviceIdentity, RestClientEndPointFactory componentRegistryEndPoint) {
        this.serviceIdentity = serviceIdentity;
        this.componentRegistryEndPoint = componentRegistryEndPoint;
    }

    /**
     * Creates the registration, or replaces the one with the same id. The owner defaults to the
     * service identity's solution user.
     */
    public ServiceInfo createOrUpdateRegistrationInComponentRegistry(ServiceInfo serviceInfo) {
        if (serviceInfo.getOwnerId() == null) {
            serviceInfo.setOwnerId(serviceIdentity.getSolutionUser());
        }
        ServiceInfo registered = InMemoryComponentRegistry.getInstance().register(serviceInfo);
        logger.info("Service {} registered as {} in component registry {}", serviceIdentity.getServiceName(),
                registered.getId(), componentRegistryEndPoint.getComponentRegistryUri());
        return registered;
    }

    public String getDefaultSystemTenant() {
        return System.getProperty(SYSTEM_TENANT_PROPERTY, "vsphere.local");
    }
}
