// Stand-in for the component registry client contract (registered services).
package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.PagedResources;

/**
 * Query of the registered services.
 */
public interface Registry {

    PagedResources<ServiceInfo> getAllServices(PageOdataRequest request);
}
