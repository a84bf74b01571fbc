package com.vmware.o11n.sdk.queryservice;

import com.vmware.o11n.sdk.inventory.InventoryItem;

/**
 * IQueryResultElement update to contain InventoryItem
 *
 * IQueryResultElementDetails are usually preferred over IQueryResultElementPointers
 *
 */
public interface IQueryResultElementDetails extends IQueryResultElement {

    /**
     * Returns InventoryItem associated with this instance of QueryResultElement
     *
     * @return InventoryItem if present otherwise null.
     */
    public InventoryItem getDetailInventoryItem();
}
