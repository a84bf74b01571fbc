package com.vmware.o11n.sdk.category.model;

/**
 * Reference to an item of a category (a sub-category or an element): its type, id, name and description.
 */
public class CategoryItemRef {

    /**
     * Type and id are fixed at construction. Name and description stay null until set.
     */
    private final String dunesObjectName;
    private final String id;
    private String name;
    private String description;

    public CategoryItemRef(String dunesObjectName, String id) {
        this.dunesObjectName = dunesObjectName;
        this.id = id;
    }

    public String getDunesObjectName() {
        return dunesObjectName;
    }

    public String getId() {
        return id;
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
}
