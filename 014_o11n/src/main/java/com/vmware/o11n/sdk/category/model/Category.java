package com.vmware.o11n.sdk.category.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A category of workflows, actions, resources or configurations, with its parent and its child items.
 */
public class Category {

    private String id;
    private String name;
    private String description;
    private String path;
    private String type;
    private CategoryItemRef parent;
    /**
     * Never null. It starts empty and only grows through addChildItems.
     */
    private List<CategoryItemRef> childItems = new ArrayList<CategoryItemRef>();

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CategoryItemRef getParent() {
        return parent;
    }

    public void setParent(CategoryItemRef parent) {
        this.parent = parent;
    }

    /**
     * The live list: changes made by the caller change this category.
     */
    public List<CategoryItemRef> getChildItems() {
        return childItems;
    }

    /**
     * Appends, so repeated calls accumulate and duplicates are kept. A null collection is ignored.
     */
    public void addChildItems(Collection<CategoryItemRef> items) {
        if (items != null) {
            childItems.addAll(items);
        }
    }
}
