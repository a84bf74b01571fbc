// Stand-in for the automation platform's description of a discoverable service (names and type ids).
package com.vmware.vcac.platform.data.services;

/**
 * Names and type ids of a service that can be looked up in the component registry.
 */
public interface ServiceEndpointInfo {

    String getServiceName();

    String getProductId();

    String getTypeId();

    String getServiceTypeId();

    String getDefaultEndPointTypeId();
}
