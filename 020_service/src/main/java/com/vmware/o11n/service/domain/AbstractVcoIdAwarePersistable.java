package com.vmware.o11n.service.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PrePersist;
import javax.persistence.Transient;

import org.springframework.data.domain.Persistable;

/**
 * Base of the entities whose id may be given before the first save (imported objects keep their
 * id). The entity tells Spring Data itself whether it is new: it is new until it is saved or
 * loaded, whatever its id.
 */
@MappedSuperclass
@SuppressWarnings("serial")
public abstract class AbstractVcoIdAwarePersistable implements Persistable<String>, Serializable {

    @Id
    @Column(name = "id", length = 100)
    private String id;

    /**
     * Not mapped to a column. It starts true for every new instance and only the callbacks below
     * clear it.
     */
    @Transient
    private boolean isNew = true;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Spring Data's save persists an entity when this is true and merges it otherwise. An entity
     * with a preset id is therefore still inserted on its first save.
     */
    @Override
    public boolean isNew() {
        return isNew;
    }

    /**
     * Runs before the insert, so only an entity saved without an id gets a random UUID. A preset
     * id is kept.
     */
    @PrePersist
    protected void assignIdIfMissing() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
    }

    /**
     * Once inserted or loaded, the entity counts as existing, and later saves merge it.
     */
    @PostPersist
    @PostLoad
    protected void markNotNew() {
        isNew = false;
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
        String otherId = ((AbstractVcoIdAwarePersistable) obj).id;
        return id != null && id.equals(otherId);
    }

    /**
     * Uses the identity hash while id is null, so the hash changes when the first persist assigns
     * a UUID.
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
