package ch.dunes.locking;

import java.io.Serializable;

/**
 * A lock on a resource: its id, owner, time taken, and an optional description and URI.
 */
public class LockingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String owner;
    private final long lockTime;
    private String description;
    private String uri;

    public LockingInfo(String id, String owner) {
        this.id = id;
        this.owner = owner;
        // Set once at creation and part of equals. Two locks on the same id by the same owner
        // differ if they were taken in different milliseconds.
        this.lockTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public long getLockTime() {
        return lockTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LockingInfo)) {
            return false;
        }
        LockingInfo other = (LockingInfo) obj;
        // The id must not be null, but the owner may be. Description and URI are left out, so
        // changing them keeps equality.
        return id.equals(other.id) && (owner == null ? other.owner == null : owner.equals(other.owner))
                && lockTime == other.lockTime;
    }

    @Override
    public int hashCode() {
        // Hashing the id alone agrees with equals, since equal locks always share an id.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "LockingInfo[" + id + ", owner=" + owner + "]";
    }
}
