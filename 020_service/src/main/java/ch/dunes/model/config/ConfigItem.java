package ch.dunes.model.config;

import java.io.Serializable;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectHandle;

/**
 * A server configuration item: a name and a value in a configuration category.
 */
public class ConfigItem implements IModelObject, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DUNES_OBJECT_NAME = "ConfigItem";

    private String id;
    /**
     * Transient: a deserialized item is unbound and may register with any factory.
     */
    private transient IObjectFactory factory;
    private String configCategoryId;
    private String name;
    private String itemValue;
    private int itemType;

    public ConfigItem() {
    }

    public ConfigItem(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfigCategoryId() {
        return configCategoryId;
    }

    public void setConfigCategoryId(String configCategoryId) {
        this.configCategoryId = configCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getDunesObjectName() {
        return DUNES_OBJECT_NAME;
    }

    @Override
    public ModelObjectHandle getObjectHandle() {
        // A new handle each call; handles compare by type and id, so they are equal.
        return new ModelObjectHandle(DUNES_OBJECT_NAME, id);
    }

    @Override
    public ModelObjectHandle getParentObjectHandle(Object context) {
        // The rights parent is the item's category; with no category id the item has no parent.
        return configCategoryId != null ? new ModelObjectHandle(ConfigCategory.DUNES_OBJECT_NAME, configCategoryId) : null;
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
