// Stand-in for the component registry's endpoint client, answered from the in-process registry record and settings.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.platform.rest.client.RestClient;

/**
 * Endpoint lookups.
 */
public class EndpointService extends BaseRegistryService {

    public EndpointService(RestClient restClient) {
        super(restClient);
    }

    /**
     * The SSO server endpoint (setting {@value InMemoryComponentRegistry#SSO_URL_PROPERTY}).
     */
    public EndPoint getSsoEndPoint() {
        EndPoint endPoint = InMemoryComponentRegistry.getInstance().getSsoEndPoint();
        if (endPoint == null) {
            throw new IllegalStateException("No SSO endpoint: set the system property "
                    + InMemoryComponentRegistry.SSO_URL_PROPERTY);
        }
        return endPoint;
    }
}
