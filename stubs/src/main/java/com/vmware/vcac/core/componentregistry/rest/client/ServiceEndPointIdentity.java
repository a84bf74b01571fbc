// Stand-in for the automation platform's identity of a registered service endpoint (registration id and endpoint type).
package com.vmware.vcac.core.componentregistry.rest.client;

/**
 * Which registered service, and which of its endpoint types, something comes from.
 */
public class ServiceEndPointIdentity {

    private final String serviceRegistrationId;
    private final String endPointTypeId;

    public ServiceEndPointIdentity(String serviceRegistrationId, String endPointTypeId) {
        this.serviceRegistrationId = serviceRegistrationId;
        this.endPointTypeId = endPointTypeId;
    }

    public String getServiceRegistrationId() {
        return serviceRegistrationId;
    }

    public String getEndPointTypeId() {
        return endPointTypeId;
    }
}
