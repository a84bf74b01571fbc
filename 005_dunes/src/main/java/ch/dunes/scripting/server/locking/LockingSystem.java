package ch.dunes.scripting.server.locking;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.ScriptableObject;

/**
 * Named locks shared by all scripts of the server ("LockingSystem" in scripts): a lock is held by
 * an owner until the owner releases it.
 */
public final class LockingSystem extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    private static final long WAIT_PERIOD_MS = 500;

    private static final LockingSystem INSTANCE = new LockingSystem();

    /**
     * Maps a lock id to its owner; a free lock has no entry. Every access holds this map's
     * monitor.
     */
    private final Map<String, String> locks = new HashMap<String, String>();

    private LockingSystem() {
        // Exposes these methods to scripts as functions that are hidden from enumeration.
        defineFunctionProperties(new String[] {"lock", "lockAndWait", "unlock", "unlockAll", "retrieveLockForId"},
                LockingSystem.class, ScriptableObject.DONTENUM);
    }

    public static LockingSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public String getClassName() {
        return "LockingSystem";
    }

    /**
     * Takes the lock when it is free (or already held by the owner); false when another owner
     * holds it.
     */
    public boolean lock(String id, String owner) {
        synchronized (locks) {
            String current = locks.get(id);
            // Taking a lock already held by the same owner succeeds and is not counted, so one
            // unlock frees it.
            if (current == null || current.equals(owner)) {
                locks.put(id, owner);
                return true;
            }
            return false;
        }
    }

    /**
     * Waits until the lock can be taken.
     */
    public void lockAndWait(String id, String owner) throws InterruptedException {
        while (!lock(id, owner)) {
            synchronized (locks) {
                // The timeout bounds the wait: a release made between the failed lock() and this
                // wait is seen at the next retry, at most 500 ms later.
                locks.wait(WAIT_PERIOD_MS);
            }
        }
    }

    /**
     * Releases the lock when the owner holds it.
     */
    public void unlock(String id, String owner) {
        synchronized (locks) {
            // A null owner, or a different owner, leaves the lock as it is.
            if (owner != null && owner.equals(locks.get(id))) {
                locks.remove(id);
                locks.notifyAll();
            }
        }
    }

    public void unlockAll() {
        synchronized (locks) {
            // Frees the locks of every owner and wakes all waiters.
            locks.clear();
            locks.notifyAll();
        }
    }

    /**
     * The owner of the lock, or null when it is free.
     */
    public String retrieveLockForId(String id) {
        synchronized (locks) {
            return locks.get(id);
        }
    }
}
