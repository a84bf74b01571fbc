package com.vmware.o11n.sdk.inventory;

import java.util.Collection;

/**
 * Holds information about an inventory item for the REST inventory model.
 *
 */
public interface InventoryItem {

    public String[] pathSegments();

    public Collection<InventoryItem> relatedItems();

    /**
     * Index of the first related item in this page.
     */
    public int relatedItemsOffset();

    /**
     * Total number of related items across all pages, or -1 if unknown.
     */
    public int relatedItemsTotalCount();

    public Collection<Attribute> attributes();

    public Attribute getAttribute(String name);

    public InventoryItem getParent();

    public String getServiceContext();

}
