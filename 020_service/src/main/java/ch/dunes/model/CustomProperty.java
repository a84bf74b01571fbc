package ch.dunes.model;

import java.io.Serializable;

/**
 * A named value attached to another object (its owner, given by type and id).
 */
public class CustomProperty implements IModelObject, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DUNES_OBJECT_NAME = "CustomProperty";

    private String id;
    /**
     * Transient, so a deserialized property is unbound and can be registered again.
     */
    private transient IObjectFactory factory;
    private String key;
    private String ownerId;
    private String ownerType;
    /**
     * Serialized with the property, so the content must be Serializable or writing fails with
     * NotSerializableException.
     */
    private Object content;

    public CustomProperty() {
    }

    public CustomProperty(String id) {
        this.id = id;
    }

    public CustomProperty(String id, String key) {
        this.id = id;
        this.key = key;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getDunesObjectName() {
        return DUNES_OBJECT_NAME;
    }

    @Override
    public ModelObjectHandle getObjectHandle() {
        return new ModelObjectHandle(DUNES_OBJECT_NAME, id);
    }

    /**
     * A custom property has the rights of its owner.
     */
    @Override
    public ModelObjectHandle getParentObjectHandle(Object context) {
        // The context is not used. Without an owner id there is no parent, so no rights are
        // inherited.
        return ownerId != null ? new ModelObjectHandle(ownerType, ownerId) : null;
    }

    @Override
    public String toString() {
        return "CustomProperty[" + ownerType + ":" + ownerId + ", " + key + "]";
    }

    @Override
    public void register(IObjectFactory factory) throws AlreadyRegisteredException {
        // Registering again with the same factory is allowed; only a different factory is refused.
        if (this.factory != null && this.factory != factory) {
            throw new AlreadyRegisteredException(getObjectHandle() + " is already registered");
        }
        this.factory = factory;
    }
}
