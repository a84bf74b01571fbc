package ch.dunes.model.resource;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IFolder;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of resource elements. Its parent, sub-categories and elements are read through the
 * factory when first used.
 */
public class ResourceElementCategory extends DunesObject implements IFolder {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String parentResourceElementCategoryId;

    private transient ResourceElementCategory parentResourceElementCategory;

    private transient List<ResourceElementCategory> resourceElementCategorys;

    private transient List<ResourceElement> resourceElements;

    public ResourceElementCategory() {
        super();
    }

    public ResourceElementCategory(String id) {
        super(id);
    }

    public ResourceElementCategory(IVSOFactory factory, String id) {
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

    public String getParentResourceElementCategoryId() {
        return parentResourceElementCategoryId;
    }

    public void setParentResourceElementCategoryId(String parentResourceElementCategoryId) {
        this.parentResourceElementCategoryId = parentResourceElementCategoryId;
        // Always drops the cached parent, even when the id is the same, so the next getter call
        // reads it again.
        this.parentResourceElementCategory = null;
    }

    public ResourceElementCategory getParentResourceElementCategory() {
        // Same lazy read as the element's category: nothing without an id or factory, and a
        // failure is not cached.
        if (parentResourceElementCategory == null && parentResourceElementCategoryId != null && getVSOFactory() != null) {
            try {
                parentResourceElementCategory = getVSOFactory().getParentResourceElementCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to get the parent of resource category " + getId(), e);
            }
        }
        return parentResourceElementCategory;
    }

    public void setParentResourceElementCategory(ResourceElementCategory parent) {
        this.parentResourceElementCategory = parent;
        this.parentResourceElementCategoryId = parent == null ? null : parent.getId();
    }

    @Override
    public IFolder getParentFolder() {
        return getParentResourceElementCategory();
    }

    /**
     * The names of the categories from the root down to this one, separated by "/".
     */
    public String getPath() {
        // For "c" inside "b" inside "a" this gives "a/b/c". This category's null name becomes "",
        // a parent's null name prints "null". Each level may read its parent through the factory.
        StringBuilder sb = new StringBuilder(name == null ? "" : name);
        ResourceElementCategory parent = getParentResourceElementCategory();
        while (parent != null) {
            sb.insert(0, parent.getName() + "/");
            parent = parent.getParentResourceElementCategory();
        }
        return sb.toString();
    }

    public List<ResourceElementCategory> getResourceElementCategorys() {
        if (resourceElementCategorys == null) {
            // The list is created before loading. Without a factory or id it stays empty and
            // cached until invalidate. On failure it is reset to null so the next call retries
            // instead of keeping a partial list.
            resourceElementCategorys = new ArrayList<ResourceElementCategory>();
            if (getVSOFactory() != null && getId() != null) {
                try {
                    resourceElementCategorys.addAll(getVSOFactory().getResourceElementCategorys(this));
                } catch (Exception e) {
                    resourceElementCategorys = null;
                    throw new IllegalStateException("Unable to get the sub-categories of resource category " + getId(), e);
                }
            }
        }
        return resourceElementCategorys;
    }

    public List<ResourceElement> getResourceElements() {
        if (resourceElements == null) {
            // Same caching and retry rules as the sub-category list.
            resourceElements = new ArrayList<ResourceElement>();
            if (getVSOFactory() != null && getId() != null) {
                try {
                    resourceElements.addAll(getVSOFactory().getResourceElements(this));
                } catch (Exception e) {
                    resourceElements = null;
                    throw new IllegalStateException("Unable to get the elements of resource category " + getId(), e);
                }
            }
        }
        return resourceElements;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        parentResourceElementCategory = null;
        // The parent id is kept, so the parent and both lists are reloaded on next use.
        resourceElementCategorys = null;
        resourceElements = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        if (parentResourceElementCategoryId == null) {
            return super.getParentObjectHandle();
        }
        // Uses this object's own name, since a parent is the same kind of object.
        return new ModelObjectHandle(getDunesObjectName(), parentResourceElementCategoryId);
    }
}
