package com.vmware.o11n.service.locking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import ch.dunes.locking.LockingException;
import ch.dunes.locking.LockingInfo;

/** Locks on server resources while a user edits them. */
public class LockingServiceTest {

    /**
     * JUnit creates a new test object for each method, so locks never carry from one test to the
     * next.
     */
    private final LockingService locks = new LockingService();

    @Test
    public void lockedResourceIsRefusedToOthersUntilItsOwnerUnlocks() throws Exception {
        // The first lock has no description; after the handover, getLockDescription reports the
        // second owner's "editing".
        LockingInfo lock = locks.tryLock("wf-1", "alice", null, "/workflows/wf-1");
        try {
            locks.tryLock("wf-1", "bob", "editing", null);
            fail("a locked resource was locked again");
        } catch (LockingException e) {
            assertEquals("Resource already locked, Resource locked by : alice", e.getMessage());
        }
        locks.unlock(lock);
        assertFalse(locks.hasLock("wf-1"));
        locks.tryLock("wf-1", "bob", "editing", null);
        assertEquals("editing", locks.getLockDescription("wf-1"));
    }

    @Test
    public void onlyTheHeldLockUnlocksAndOwnersCanBeReleasedTogether() throws Exception {
        locks.tryLock("wf-1", "alice", null, null);
        try {
            // A LockingInfo for the same resource but another owner is refused, so unlock checks
            // the owner, not only the resource.
            locks.unlock(new LockingInfo("wf-1", "bob"));
            fail("another owner unlocked the resource");
        } catch (LockingException e) {
            assertEquals("Not owner", e.getMessage());
        }
        locks.tryLock("wf-2", "alice", null, null);
        locks.tryLock("wf-3", "bob", null, null);
        // unlockAll drops every lock of one owner, here wf-1 and wf-2, and leaves the other
        // owner's wf-3.
        locks.unlockAll("alice");
        assertEquals(1, locks.getAllLockingInfo().length);
        assertTrue(locks.hasLock("wf-3"));
        // forceUnlock ignores the owner. It answers true only when a lock was there, so the second
        // call gives false.
        assertTrue(locks.forceUnlock("wf-3"));
        assertFalse(locks.forceUnlock("wf-3"));
    }
}
