/*
 * Records which owner each service id belongs to and keeps a per-owner service count, so exists
 * can tell whether an owner still has any services. Every public method synchronizes on the
 * instance, so the two maps always change together. put moves a re-registered service from its old
 * owner's count to the new owner's. Example: put("A","s1") then put("A","s2") gives A=2;
 * put("B","s1") gives A=1, B=1; remove("s2") drops A, so exists("A") is false.
 */
package com.vmware.o11n.integration.cafe;

import java.util.HashMap;
import java.util.Map;

public class OwnerCacheManager {

    // contains how many managed services exist for a given owner/tenant
    private Map<String, Integer> countByOwnerIds = new HashMap<String, Integer>();
    
    // contains which service ID belongs to which owner/tenant ID
    private Map<String, String> ownerByserviceIds = new HashMap<String, String>();

    
    public synchronized void put(final String ownerId, final String serviceId) {
        
        // Null ids are silently ignored rather than stored.
        if ((ownerId == null) || (serviceId == null)) {
            return;
        }
        
        if (ownerByserviceIds.containsKey(serviceId)) {
            //serviceId already is in store
            String saveOwnerId = ownerByserviceIds.get(serviceId);
            
            // Decrementing the previous owner before the increment below keeps counts right when
            // the same service is put again for the same owner: that owner drops by one and rises
            // by one.
            decreaseServiceCount(saveOwnerId);
        }

        increaseServiceCount(ownerId);
        ownerByserviceIds.put(serviceId, ownerId);
    }

    public synchronized void remove(final String serviceId) {
        String ownerId = ownerByserviceIds.remove(serviceId);
        
        if (ownerId != null) {
            decreaseServiceCount(ownerId);
        }
    }
    
    public synchronized boolean exists(final String ownerId) {
        Integer count = countByOwnerIds.get(ownerId);
        return count != null && count > 0;
    }

    public synchronized void clear() {
        countByOwnerIds.clear();
        ownerByserviceIds.clear();
    }

    // Helper methods
    
    private void increaseServiceCount(final String ownerId) {  
        Integer count = countByOwnerIds.get(ownerId);
        
        if (count == null) {
            countByOwnerIds.put(ownerId, 1);
        }
        else {
            countByOwnerIds.put(ownerId, count + 1);
        }
    }                                                                             
    
    private void decreaseServiceCount(final String ownerId) {
        Integer count = countByOwnerIds.get(ownerId);
        
        if (count == null) {
            // unknown owner, nothing to decrease
            return;
        }
        
        // The entry is removed at one instead of being stored as zero, so the map holds only
        // owners that still have services.
        if (count == 1) {
            countByOwnerIds.remove(ownerId);
        }
        else if (count > 0) {
            countByOwnerIds.put(ownerId, count - 1);
        }
    }
}
