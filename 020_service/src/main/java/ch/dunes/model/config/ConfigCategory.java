package ch.dunes.model.config;

import java.io.Serializable;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectHandle;

/**
 * A category of server configuration items.
 */
public class ConfigCategory implements IModelObject, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DUNES_OBJECT_NAME = "ConfigCategory";

    private String id;
    /**
     * Transient: a deserialized category is unbound and may register with any factory.
     */
    private transient IObjectFactory factory;
    private String name;
    private String description;

    public ConfigCategory() {
    }

    public ConfigCategory(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDunesObjectName() {
        return DUNES_OBJECT_NAME;
    }

    @Override
    public ModelObjectHandle getObjectHandle() {
        // A new handle each call; handles compare by type and id, so they are equal.
        return new ModelObjectHandle(DUNES_OBJECT_NAME, id);
    }

    /**
     * Configuration categories hang off the server root.
     */
    @Override
    public ModelObjectHandle getParentObjectHandle(Object context) {
        // The parent is always the server root, whatever the context; this id is the same as
        // ServerDunesObject.ROOT_ID.
        return new ModelObjectHandle("VSOServer", "_ROOT");
    }

    @Override
    public void register(IObjectFactory factory) throws AlreadyRegisteredException {
        // Registering again with the same factory is allowed; a different factory, or null once
        // one is set, throws.
        if (this.factory != null && this.factory != factory) {
            throw new AlreadyRegisteredException(getObjectHandle() + " is already registered");
        }
        this.factory = factory;
    }
}
