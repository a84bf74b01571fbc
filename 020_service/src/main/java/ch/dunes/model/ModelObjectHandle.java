package ch.dunes.model;

import java.io.Serializable;

/**
 * Points to a model object by its type name and id, with an optional context used to find its
 * rights parent.
 */
public class ModelObjectHandle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String id;
    private final Object context;

    public ModelObjectHandle(String type, String id) {
        this(type, id, null);
    }

    public ModelObjectHandle(String type, String id, Object context) {
        this.type = type;
        this.id = id;
        this.context = context;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Object getContext() {
        return context;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModelObjectHandle)) {
            return false;
        }
        ModelObjectHandle other = (ModelObjectHandle) obj;
        // Only type and id are compared, so handles that differ just in context are equal.
        return (type == null ? other.type == null : type.equals(other.type))
                && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        // Built from type and id only, matching equals; context never changes the hash.
        return (type == null ? 0 : type.hashCode() * 31) + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        // Written as "type:id"; a null part prints as "null".
        return type + ":" + id;
    }
}
