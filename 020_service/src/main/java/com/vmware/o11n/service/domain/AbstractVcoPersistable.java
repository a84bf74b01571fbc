package com.vmware.o11n.service.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

/**
 * Base of the entities with a String id; a random UUID is given to a new row that has no id yet.
 */
@MappedSuperclass
@SuppressWarnings("serial")
public abstract class AbstractVcoPersistable implements Serializable {

    @Id
    @Column(name = "id", length = 100)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Runs before the insert, so only an entity with no id gets a random UUID. A preset id is
     * kept.
     */
    @PrePersist
    protected void assignIdIfMissing() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
    }

    /**
     * Two objects are equal only if they have the same class and the same non-null id. An entity
     * with no id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        String otherId = ((AbstractVcoPersistable) obj).id;
        return id != null && id.equals(otherId);
    }

    /**
     * Uses the identity hash while id is null, so the hash changes once a UUID is assigned at
     * persist.
     */
    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
