package ch.dunes.locking;

/**
 * In-memory table of resource locks held by owners.
 */
public interface ILockingService {

    String getLockDescription(String id);

    boolean hasLock(String id);

    LockingInfo tryLock(String id, String owner, String description, String uri) throws LockingException;

    /**
     * LockingInfo equality compares id, owner and lock time, so a lock with only a matching id is
     * not the same lock.
     */
    void unlock(LockingInfo lock) throws LockingException;

    LockingInfo[] getAllLockingInfo();
}
