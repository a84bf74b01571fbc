/*
 * A query result element that can also carry a full inventory item. The item stays null until
 * setDetailInventoryItem is called, and the entries, URI and locale work as in QueryResultElement.
 */
package com.vmware.o11n.sdk.queryservice;

import com.vmware.o11n.sdk.inventory.InventoryItem;

import java.net.URI;
import java.util.Locale;

public class QueryResultElementDetails extends QueryResultElement implements IQueryResultElementDetails {

    private InventoryItem detailInventoryItem;

    public QueryResultElementDetails(URI uri, Locale locale) {
        super(uri, locale);
    }

    @Override
    public InventoryItem getDetailInventoryItem() {
        return detailInventoryItem;
    }

    public void setDetailInventoryItem(InventoryItem detailInventoryItem) {
        this.detailInventoryItem = detailInventoryItem;
    }

}
