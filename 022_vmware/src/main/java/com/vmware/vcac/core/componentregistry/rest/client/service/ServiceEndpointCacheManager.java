package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.support.LruCache;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.util.ObjectUtil;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager class for local caching of Component Registry entities such as
 * {@link ServiceInfo} and {@link EndPoint}.
 * <p>
 * The cache maps service ids and service types to specified {@link ServiceInfo}
 * instances, and composed keys to specified {@link EndPoint} instances, using
 * internal maps for this service type.
 * <p>
 * A soft reference to those internal maps is held, ensuring that cached data is
 * only held so long as heap memory remains available. The maps used internal
 * also keep track of usage an limit the number of entries.
 * <p>
 * So this does not guarantee to cache all used
 * Component Registry references, but should keep those that are used most
 * often. While that number will be much lower than the total number of
 * references, there should still be big savings on multiple subsequent queries
 * for the same entities.
 */

public class ServiceEndpointCacheManager {

    private static final Logger logger = LoggerFactory.getLogger(ServiceEndpointCacheManager.class);

    private static final int MAX_NUMBER_OF_CACHED_SERVICES = 10;
    private static final int MAX_NUMBER_OF_CACHED_SERVICE_COLLECTIONS = 5;
    private static final int MAX_NUMBER_OF_CACHED_ENDPOINTS = 20;

    /** The single instance of this class. */
    private static final ServiceEndpointCacheManager INSTANCE = new ServiceEndpointCacheManager();

    /** The map caching EndPoints based on composed keys. */
    private SoftReference<Map<String, EndPoint>> cachedEndPoints;
    /** The map caching ServiceInfo objects based on service id and service type id. */
    private SoftReference<Map<String, ServiceInfo>> cachedServiceInfos;
    /** The map caching collections retrieved as PagedResources based on service type id. */
    private SoftReference<Map<String, PagedResources<ServiceInfo>>> cachedPagedResources;

    private ServiceEndpointCacheManager() {
        // This class holds onto three caches, each of which represents pages of
        // service info objects (cachedPagedResources maps service type ids to page collections),
        // service info objects (by from cachedPagedResources) and endpoints
        // (by composed keys and from cachedServices) that have been queries
        // from the Registry, in order to avoid repeated unnecessary queries to
        // the Component Registry service.
        //
        // As a queried endpoint may hold a reference to its ServiceInfo, but
        // a service info a collection of endpoints, there are some cases where
        // data from one cache may invalidate data in another cache.
        //
        // As data might not be used again, but there are no criteria
        // that limit the number of queried references, the
        // caches will use soft references.
        //
        // These soft references ensure that cached data is only held so long
        // as heap memory remains available, and each cache also keeps track of
        // usage an limits the number of entries, ensuring that those that are
        // used most often. This does not guarantee to cache all used
        // Component Registry references, but should keep those that are used
        // most often. While that number will be much lower than the total
        // number of references, there should still be big savings on
        // multiple subsequent queries for the same entities.
        super();
    }

    /**
     * Get the single instance of this class.
     */
    public static ServiceEndpointCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both keys map to the same object, so a later removal by either key must also clear the
     * other, which removeEndPointFromCache does by matching endpoint ids.
     */
    public synchronized void putEndPointInCache(String cacheKey, EndPoint endPoint) {
        if (cacheKey == null || endPoint == null) {
            return;
        }
        Map<String, EndPoint> map = getCachedEndPoints();
        map.put(cacheKey, endPoint);
        // Skipping the second put when the key already equals the id avoids a redundant write that
        // would still count as a use in the LRU map.
        if (endPoint.getId() != null && !cacheKey.equals(endPoint.getId())) {
            map.put(endPoint.getId(), endPoint);
        }
    }

    /**
     * Get the EndPoint associated with the given composed key. This method does
     * not modify the state of the inner caches.
     */
    public synchronized EndPoint getEndPointFromCache(String cacheKey) {
        Map<String, EndPoint> map = getCachedEndPoints();
        return map.get(cacheKey);
    }

    /**
     * Remove entries from both inner caches using the specified cache key. The
     * key can be a composed key, an endpoint id or an endpoint type id. Removal
     * of endpoints from the cache also triggers removal of all endpoints with
     * the same id, as well as of all serviceinfos mapped in the same entries
     * and no longer associated with any endpoint, causing the endpoints of that
     * serviceinfo to be removed as well.
     */
    public synchronized EndPoint removeEndPointFromCache(String cacheKey) {
        // A null key is ignored rather than passed to the map, and null is returned as for a miss.
        if (cacheKey == null) {
            return null;
        }
        Map<String, EndPoint> map = getCachedEndPoints();
        EndPoint removed = map.remove(cacheKey);
        // On a miss the key may still be an endpoint id that is stored only as a value under other
        // keys, so entries whose endpoint has that id are swept.
        if (removed == null) {
            removeAllEndPointsWithSameId(cacheKey);
            return null;
        }

        // remove also the ones associated with endpoint type id (usually static)
        map.remove(removed.getEndPointType().getTypeId());

        // remove the endpoint corresponding to the respective service and endpoint type...
        String composedKey = composedKey(removed.getServiceInfoId(), removed.getEndPointType().getTypeId());
        map.remove(composedKey);

        // remove all other endpoints with the same id...
        removeAllEndPointsWithSameId(removed.getId());

        // remove the associated ServiceInfo to enforce reload of endpoints
        removeServiceInfoFromCache(removed.getServiceInfoId());

        return removed;
    }

    /**
     * Put the specified ServiceInfo into the internal cache, using the key
     * specified as well as its service id (if not equal to the given key),
     * and drop the cached paged resources of its service type (if present).
     * If the same key is already mapped to another value, that is
     * simply overwritten.
     */
    public synchronized void putServiceInfoInCache(String cacheKey, ServiceInfo serviceInfo) {
        if (cacheKey == null || serviceInfo == null) {
            return;
        }
        Map<String, ServiceInfo> map = getCachedServiceInfos();
        map.put(cacheKey, serviceInfo);
        // As with endpoints, the second key lets lookups by service id hit even when the info was
        // stored under a service type id.
        if (serviceInfo.getId() != null && !cacheKey.equals(serviceInfo.getId())) {
            map.put(serviceInfo.getId(), serviceInfo);
        }
        // A cached page for this type could hold an older copy of this service info, so the page
        // is dropped to keep the two caches consistent.
        if (serviceInfo.getServiceType() != null) {
            // force full service queries from service type
            removeServiceInfoPagedResources(serviceInfo.getServiceType().getServiceTypeId());
        }
    }

    public synchronized ServiceInfo getServiceInfoFromCache(String cacheKey) {
        Map<String, ServiceInfo> map = getCachedServiceInfos();
        return map.get(cacheKey);
    }

    /**
     * Remove a ServiceInfo from the cache by the given key (service id or service type id).
     * Also remove the same ServiceInfo's other mappings, including its service id entry
     * if mapped by service type id.
     */
    public synchronized void removeServiceInfoFromCache(String cacheKey) {
        if (cacheKey == null) {
            return;
        }

        Map<String, ServiceInfo> map = getCachedServiceInfos();
        ServiceInfo removedInfo = map.remove(cacheKey);

        // The first pass removes every other entry sharing the removed info's id or service type
        // id, so one removal by type clears all services of that type.
        if (removedInfo != null) {
            clearAssocaitedEndPointsFromCache(removedInfo.getId());

            Iterator<Entry<String, ServiceInfo>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, ServiceInfo> entry = iterator.next();
                ServiceInfo serviceInfo = entry.getValue();
                if (serviceInfo == null) {
                    continue;
                }
                if (ObjectUtil.equalObjects(removedInfo.getId(), serviceInfo.getId())) {
                    iterator.remove();
                    clearAssocaitedEndPointsFromCache(serviceInfo.getId());
                } else if (removedInfo.getServiceType() != null && serviceInfo.getServiceType() != null
                        && ObjectUtil.equalObjects(removedInfo.getServiceType().getServiceTypeId(),
                                serviceInfo.getServiceType().getServiceTypeId())) {
                    iterator.remove();
                    clearAssocaitedEndPointsFromCache(serviceInfo.getId());
                }
            }

        } else {
            // The key was not itself a map key, so it is treated as a service id and its endpoints
            // are cleared directly.
            clearAssocaitedEndPointsFromCache(cacheKey);
        }

        // The second pass runs in both branches and catches entries stored under other keys whose
        // id or type id equals the key given.
        Iterator<Entry<String, ServiceInfo>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ServiceInfo> entry = iterator.next();
            ServiceInfo serviceInfo = entry.getValue();
            if (serviceInfo == null) {
                continue;
            }
            if (cacheKey.equals(serviceInfo.getId())
                    || serviceInfo.getServiceType() != null
                            && cacheKey.equals(serviceInfo.getServiceType().getServiceTypeId())) {
                iterator.remove();
                clearAssocaitedEndPointsFromCache(serviceInfo.getId());
            }
        }
    }

    /**
     * Remove a ServiceInfo identified both by its service id and service type
     * id from the cache. Besides removing any service info and paged resource
     * entries by both service id and service type id, also clear the cache of
     * any mapped endpoints. This method is to be called after modifying the
     * persisted version of the given service and its endpoints.
     */
    public synchronized void removeServiceInfoFromCache(String serviceInfoId, String serviceTypeId) {
        // Called after a service changed in the registry; it clears by both ids and drops the
        // type's pages.
        logger.debug("Removing local cache for ServiceInfo with id [{}] and serviceTypeid [{}].",
                serviceInfoId, serviceTypeId);
        removeServiceInfoFromCache(serviceInfoId);
        removeServiceInfoFromCache(serviceTypeId);
        removeServiceInfoPagedResources(serviceTypeId);
        // Ensure that no old EndPoint objects get fetched.
        // This may not be the optimal way to deal with that, but should work.
        // At least it is better than always traversing the whole collection...
        Map<String, EndPoint> map = getCachedEndPoints();
        // To make this more efficient, we could at least clear the cache for
        // single endpoints (i.e. keys that do not belong to another caching-level)
        map.clear();
    }

    /**
     * Store a paged collection of ServiceInfo resources by the given
     * key (service type id).
     */
    public synchronized void putServiceInfoPagedResources(String cacheKey, PagedResources<ServiceInfo> pagedResources) {
        // A null key is ignored; a null pagedResources is still stored, so a get can return null
        // for a key that is present.
        if (cacheKey == null) {
            return;
        }
        // no precautions regarding the service infos contained - should
        // be taken for any modification method of one of the individual service infos.
        // The current calling method is inside a synchronize section.
        getCachedPagedResources().put(cacheKey, pagedResources);
    }

    /**
     * Get a paged collection of ServiceInfo resources by the given
     * key (service type id).
     */
    public synchronized PagedResources<ServiceInfo> getServiceInfoPagedResources(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        return getCachedPagedResources().get(cacheKey);
    }

    public synchronized void removeServiceInfoPagedResources(String cacheKey) {
        // no real precautions for invalid references to service info objects
        // contained in the page that is removed.
        // The current calling method is inside a synchronize section.
        getCachedPagedResources().remove(cacheKey);
    }

    /**
     * Reset all inner caches. Calling this method guarantees to cause all
     * subsequent references to be pulled from the Registry itself - until they
     * are queried it from there, and stored again.
     */
    public synchronized void resetCaches() {
        // Each getter recreates its map if the soft reference was cleared, so clearing here never
        // fails on a collected cache.
        getCachedEndPoints().clear();
        getCachedServiceInfos().clear();
        getCachedPagedResources().clear();
    }

    /**
     * Remove all entries from the endpoints cache, which are associated with
     * the same endpoint id that is specified.
     */
    private void removeAllEndPointsWithSameId(String id) {
        if (id == null) {
            return;
        }
        Iterator<Entry<String, EndPoint>> iterator = getCachedEndPoints().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, EndPoint> entry = iterator.next();
            // Null values are skipped so that entries without an endpoint cannot cause a
            // NullPointerException during the sweep.
            if (entry.getValue() != null && id.equals(entry.getValue().getId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Remove all endpoints associated with the given service info id from the
     * cache. Note that this does not remove the same endpoints if cached
     * individually or from an alternative serviceinfo object representing the
     * same service.
     */
    private void clearAssocaitedEndPointsFromCache(String serviceInfoId) {
        if (serviceInfoId == null) {
            return;
        }
        Iterator<Entry<String, EndPoint>> iterator = getCachedEndPoints().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, EndPoint> entry = iterator.next();
            EndPoint endpoint = entry.getValue();
            // Matching is by service id only, so endpoints cached under another service info
            // object for the same service are kept.
            if (endpoint != null && serviceInfoId.equals(endpoint.getServiceInfoId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Create a composed key from the service id and the endpoint type id of an
     * endpoint. This entry usually refers to the specific endpoint of that
     * service having the given endpoint type id. This could be a service
     * specific endpoint or a common service type's endpoint, depending on what
     * is initially queried by this combination.
     */
    String composedKey(String serviceInfoId, String endpointTypeId) {
        // For example, service id "svc1" and endpoint type id "rest" give "svc1.rest"; a null part
        // becomes the text "null".
        return serviceInfoId + "." + endpointTypeId;
    }

    /**
     * Callers hold the instance lock, so creating the map lazily cannot race; the local strong
     * reference keeps the map alive until the caller is done with it.
     */
    private Map<String, EndPoint> getCachedEndPoints() {
        SoftReference<Map<String, EndPoint>> refToMap = cachedEndPoints;
        Map<String, EndPoint> map;
        // The map is rebuilt empty when memory pressure has cleared it, so any get may miss after
        // a garbage collection even without an explicit removal.
        if (refToMap == null || (map = refToMap.get()) == null) {
            // Capacity limits: 20 endpoints, 10 service infos and 5 paged collections, with the
            // least recently used entry evicted first.
            map = new LruCache<String, EndPoint>(MAX_NUMBER_OF_CACHED_ENDPOINTS);
            cachedEndPoints = new SoftReference<Map<String, EndPoint>>(map);
        }
        return map;
    }

    private Map<String, ServiceInfo> getCachedServiceInfos() {
        SoftReference<Map<String, ServiceInfo>> refToMap = cachedServiceInfos;
        Map<String, ServiceInfo> map;
        if (refToMap == null || (map = refToMap.get()) == null) {
            map = new LruCache<String, ServiceInfo>(MAX_NUMBER_OF_CACHED_SERVICES);
            cachedServiceInfos = new SoftReference<Map<String, ServiceInfo>>(map);
        }
        return map;
    }

    private Map<String, PagedResources<ServiceInfo>> getCachedPagedResources() {
        SoftReference<Map<String, PagedResources<ServiceInfo>>> refToMap = cachedPagedResources;
        Map<String, PagedResources<ServiceInfo>> map;
        if (refToMap == null || (map = refToMap.get()) == null) {
            map = new LruCache<String, PagedResources<ServiceInfo>>(MAX_NUMBER_OF_CACHED_SERVICE_COLLECTIONS);
            cachedPagedResources = new SoftReference<Map<String, PagedResources<ServiceInfo>>>(map);
        }
        return map;
    }

}
