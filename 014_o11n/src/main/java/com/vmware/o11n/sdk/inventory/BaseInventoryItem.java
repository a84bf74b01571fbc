/*
 * Mutable base for inventory items. It holds path segments, related child items, a parent, the
 * paging offset and total count of the children, and attributes keyed by name. Builders fill an
 * item through the setters and add methods, and readers use the InventoryItem accessors.
 * Subclasses supply only getServiceContext.
 */
package com.vmware.o11n.sdk.inventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseInventoryItem implements InventoryItem {


    /**
     * Starts as an empty array, and a null passed to setPathSegments resets it to empty, so
     * pathSegments() never returns null.
     */
    private String[] pathSegments = new String[0];
    private List<InventoryItem> relatedItems = new ArrayList<InventoryItem>();
    private InventoryItem parent = null;
    private int relatedItemsOffset = 0;
    /**
     * Stays -1 until setRelatedItemsTotalCount is called.
     */
    private int relatedItemsTotalCount = -1;
    private Map<String, Attribute> attributes = new HashMap<String, Attribute>();

    @Override
    public String[] pathSegments() {
        return pathSegments;
    }

    public void setPathSegments(String[] pathSegments) {
        if (pathSegments == null) {
            this.pathSegments = new String[0];
        } else {
            // Cloning stops later edits to the caller's array from reaching this item.
            // pathSegments() still returns the internal array itself.
            this.pathSegments = pathSegments.clone();
        }
    }

    @Override
    public int relatedItemsOffset() {
        return relatedItemsOffset;
    }

    public void setRelatedItemsOffset(int relatedItemsOffset) {
        this.relatedItemsOffset = relatedItemsOffset;
    }

    @Override
    public int relatedItemsTotalCount() {
        return relatedItemsTotalCount;
    }

    public void setRelatedItemsTotalCount(int relatedItemsTotalCount) {
        this.relatedItemsTotalCount = relatedItemsTotalCount;
    }

    @Override
    public InventoryItem getParent() {
        return parent;
    }

    public void setParent(InventoryItem parent) {
        this.parent = parent;
    }

    @Override
    public List<InventoryItem> relatedItems() {
        // Callers get a read-only view. setRelatedItems stores the given list itself, however, so
        // changes the owner makes to that list show through here, and addRelatedItem writes into
        // it.
        return Collections.unmodifiableList(relatedItems);
    }

    public void addRelatedItem(InventoryItem relatedItem) {
        if (relatedItem != null) {
            relatedItems.add(relatedItem);
        }
    }

    /**
     * Set the related objects that belong to this object
     *
     * @param relatedObjects
     *            Objects that belong to this object
     */
    public void setRelatedItems(List<InventoryItem> relatedObjects) {
        this.relatedItems = relatedObjects;
    }

    @Override
    public Collection<Attribute> attributes() {
        // values() is a live view of the map, so later addAttribute calls appear in a collection
        // already returned.
        return attributes.values();
    }

    @Override
    public Attribute getAttribute(String name) {
        return attributes.get(name);
    }

    public void addAttribute(String name, Attribute attr) {
        attributes.put(name, attr);
    }

    /**
     * Convenience method for adding an Attribute if not null
     *
     * @param attribute
     *            Attribute instance
     */
    public void addAttribute(Attribute attribute) {
        if (attribute != null) {
            // The key is the attribute's own name, so an attribute with the same name replaces the
            // earlier one.
            attributes.put(attribute.getName(), attribute);
        }
    }

}
