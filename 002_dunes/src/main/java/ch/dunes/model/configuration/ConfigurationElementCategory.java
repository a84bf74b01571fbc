package ch.dunes.model.configuration;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IFolder;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of configuration elements. Its parent, sub-categories and elements are read through
 * the factory when first used.
 */
public class ConfigurationElementCategory extends DunesObject implements IFolder {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String allowedOperations;

    private String parentConfigurationElementCategoryId;

    private transient ConfigurationElementCategory parentConfigurationElementCategory;

    private transient List<ConfigurationElementCategory> configurationElementCategorys;

    private transient List<ConfigurationElement> configurationElements;

    public ConfigurationElementCategory() {
        super();
    }

    public ConfigurationElementCategory(String id) {
        super(id);
    }

    /**
     * Registers the category with the factory; registering an id twice becomes an unchecked error.
     */
    public ConfigurationElementCategory(IVSOFactory factory, String id) {
        super(id);
        try {
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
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

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public String getParentConfigurationElementCategoryId() {
        return parentConfigurationElementCategoryId;
    }

    public void setParentConfigurationElementCategoryId(String parentConfigurationElementCategoryId) {
        this.parentConfigurationElementCategoryId = parentConfigurationElementCategoryId;
        // Drops the cached parent so the next read loads the one for the new id.
        this.parentConfigurationElementCategory = null;
    }

    public ConfigurationElementCategory getParentConfigurationElementCategory() {
        // Loaded only when there is a parent id and a factory; a root category returns null.
        if (parentConfigurationElementCategory == null && parentConfigurationElementCategoryId != null && getVSOFactory() != null) {
            try {
                parentConfigurationElementCategory = getVSOFactory().getParentConfigurationElementCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to get the parent of configuration category " + getId(), e);
            }
        }
        return parentConfigurationElementCategory;
    }

    public void setParentConfigurationElementCategory(ConfigurationElementCategory parent) {
        this.parentConfigurationElementCategory = parent;
        this.parentConfigurationElementCategoryId = parent == null ? null : parent.getId();
    }

    @Override
    public IFolder getParentFolder() {
        return getParentConfigurationElementCategory();
    }

    /**
     * The names of the categories from the root down to this one, separated by "/".
     */
    public String getPath() {
        // Walks up the parents, and each step may call the factory. Example: "b" under "a" under a
        // root gives "a/b".
        StringBuilder sb = new StringBuilder(name == null ? "" : name);
        ConfigurationElementCategory parent = getParentConfigurationElementCategory();
        while (parent != null) {
            sb.insert(0, parent.getName() + "/");
            parent = parent.getParentConfigurationElementCategory();
        }
        return sb.toString();
    }

    public List<ConfigurationElementCategory> getConfigurationElementCategorys() {
        if (configurationElementCategorys == null) {
            // The list is assigned before loading. On failure it is reset to null, so the next
            // call retries and never returns a partial list. Without a factory or id, an empty
            // list is cached until invalidate.
            configurationElementCategorys = new ArrayList<ConfigurationElementCategory>();
            if (getVSOFactory() != null && getId() != null) {
                try {
                    configurationElementCategorys.addAll(getVSOFactory().getConfigurationElementCategorys(this));
                } catch (Exception e) {
                    configurationElementCategorys = null;
                    throw new IllegalStateException("Unable to get the sub-categories of configuration category " + getId(), e);
                }
            }
        }
        return configurationElementCategorys;
    }

    public List<ConfigurationElement> getConfigurationElements() {
        if (configurationElements == null) {
            // Same rule as the sub-categories: reset to null on failure; an empty list is cached
            // when there is no factory or id.
            configurationElements = new ArrayList<ConfigurationElement>();
            if (getVSOFactory() != null && getId() != null) {
                try {
                    configurationElements.addAll(getVSOFactory().getConfigurationElements(this));
                } catch (Exception e) {
                    configurationElements = null;
                    throw new IllegalStateException("Unable to get the elements of configuration category " + getId(), e);
                }
            }
        }
        return configurationElements;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        parentConfigurationElementCategory = null;
        // Drops all transient caches so parent and children are read again.
        configurationElementCategorys = null;
        configurationElements = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        if (parentConfigurationElementCategoryId == null) {
            return super.getParentObjectHandle();
        }
        // The parent is of the same type, so the handle uses this object's own type name.
        return new ModelObjectHandle(getDunesObjectName(), parentConfigurationElementCategoryId);
    }
}
