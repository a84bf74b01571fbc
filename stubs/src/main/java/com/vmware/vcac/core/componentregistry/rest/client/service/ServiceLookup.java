// Stand-in for the component registry's lookup client (services of a service type), answered from the in-process registry record.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import java.util.List;

import org.springframework.data.domain.Pageable;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PagedResources;

/**
 * Registered services of a service type, one page at a time (page numbers start at 1).
 */
public class ServiceLookup extends BaseRegistryService {

    public ServiceLookup(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<ServiceInfo> getAllServicesPerServiceType(Pageable pageable, String serviceTypeId) {
        List<ServiceInfo> all = InMemoryComponentRegistry.getInstance().getServicesOfType(serviceTypeId);
        int size = pageable.getPageSize();
        long first = Math.max(0L, (long) (pageable.getPageNumber() - 1) * size);
        int from = (int) Math.min(first, all.size());
        int to = (int) Math.min((long) from + size, all.size());
        return new PagedResources<ServiceInfo>(all.subList(from, to), size, pageable.getPageNumber(), all.size());
    }
}
