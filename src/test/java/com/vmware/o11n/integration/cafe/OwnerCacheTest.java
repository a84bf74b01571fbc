package com.vmware.o11n.integration.cafe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which tenants own registered services: an owner exists while one of its services is registered. */
public class OwnerCacheTest {

    @Test
    public void ownersCountTheirServicesAndServicesCanMove() {
        OwnerCacheManager owners = new OwnerCacheManager();
        owners.put("tenant-a", "svc-1");
        owners.put("tenant-a", "svc-2");
        // A repeated put of the same service counts once. Once svc-1 is removed and svc-2 moves to
        // tenant-b, tenant-a has no services left.
        owners.put("tenant-a", "svc-2");
        owners.remove("svc-1");
        assertTrue(owners.exists("tenant-a"));
        owners.put("tenant-b", "svc-2");
        assertFalse(owners.exists("tenant-a"));
        assertTrue(owners.exists("tenant-b"));
        // A null owner and an unknown service are ignored without error.
        owners.put(null, "svc-3");
        owners.remove("svc-unknown");
        owners.remove("svc-2");
        assertFalse(owners.exists("tenant-b"));
    }
}
