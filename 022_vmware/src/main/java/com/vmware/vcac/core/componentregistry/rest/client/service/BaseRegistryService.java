/*
 * Base for REST client services that cache Component Registry lookups in the process-wide
 * ServiceEndpointCacheManager. Each helper forwards straight to that manager, so every subclass
 * instance, of any type, reads and invalidates the same synchronized caches.
 */
package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/**
 * Base class from Registry Service implementations, essentially including a
 * {@link ServiceEndpointCacheManager} for local caching of Component Registry
 * entities.
 */
public abstract class BaseRegistryService extends AbstractService {

    /**
     * Taken from the singleton, so all instances share one cache and an invalidation by one
     * service is seen by all.
     */
    private final ServiceEndpointCacheManager cacheManager = ServiceEndpointCacheManager.getInstance();

    protected BaseRegistryService(RestClient restClient) {
        super(restClient);
    }

    protected void putEndPointInCache(String cacheKey, EndPoint endPoint) {
        cacheManager.putEndPointInCache(cacheKey, endPoint);
    }

    protected EndPoint getEndPointFromCache(String cacheKey) {
        return cacheManager.getEndPointFromCache(cacheKey);
    }

    /**
     * Returns null when the key itself is unmapped, yet endpoints whose id equals the key are
     * still purged.
     */
    public EndPoint removeEndPointFromCache(String cacheKey) {
        return cacheManager.removeEndPointFromCache(cacheKey);
    }

    /**
     * Also stores the info under its own id and drops cached pages for its service type.
     */
    protected void putServiceInfoInCache(String cacheKey, ServiceInfo serviceInfo) {
        cacheManager.putServiceInfoInCache(cacheKey, serviceInfo);
    }

    protected ServiceInfo getServiceInfoFromCache(String cacheKey) {
        return cacheManager.getServiceInfoFromCache(cacheKey);
    }

    public void removeServiceInfoFromCache(String cacheKey) {
        cacheManager.removeServiceInfoFromCache(cacheKey);
    }

    /**
     * Joins with a dot, so "s1" and "t1" give "s1.t1".
     */
    protected String composedKey(String serviceId, String endPointTypeId) {
        return cacheManager.composedKey(serviceId, endPointTypeId);
    }

    protected ServiceEndpointCacheManager getCacheManager() {
        return cacheManager;
    }
}
