// Stand-in for the component registry's service query client, answered from the in-process registry record.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.PagedResources;

/**
 * Services matching an OData query ("eq" terms on id, name, ownerId, serviceTypeId, serviceVersion).
 */
public class RegistryService extends BaseRegistryService implements Registry {

    public RegistryService(RestClient restClient) {
        super(restClient);
    }

    @Override
    public PagedResources<ServiceInfo> getAllServices(PageOdataRequest request) {
        OdataQuery query = request.getQuery();
        List<ServiceInfo> matching = new ArrayList<ServiceInfo>();
        for (ServiceInfo info : InMemoryComponentRegistry.getInstance().getServices()) {
            if (matches(info, query)) {
                matching.add(info);
            }
        }
        int from = Math.min(query.getSkip() + (request.getPage() - 1) * request.getPageSize(), matching.size());
        int to = Math.min(from + request.getPageSize(), matching.size());
        return new PagedResources<ServiceInfo>(matching.subList(from, to), request.getPageSize(), request.getPage(),
                matching.size());
    }

    private static boolean matches(ServiceInfo info, OdataQuery query) {
        for (FilterParam filter : query.getFilters()) {
            if (!"eq".equals(filter.getOperator())) {
                throw new IllegalArgumentException("Unsupported filter operator: " + filter);
            }
            Object actual = property(info, filter.getField());
            if (actual == null ? filter.getValue() != null : !actual.equals(filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static Object property(ServiceInfo info, String field) {
        if ("id".equals(field)) {
            return info.getId();
        } else if ("name".equals(field)) {
            return info.getName();
        } else if ("ownerId".equals(field)) {
            return info.getOwnerId();
        } else if ("serviceVersion".equals(field)) {
            return info.getServiceVersion();
        } else if ("serviceTypeId".equals(field)) {
            return info.getServiceType() == null ? null : info.getServiceType().getServiceTypeId();
        }
        throw new IllegalArgumentException("Unsupported filter field: " + field);
    }
}
