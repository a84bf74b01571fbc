/*
 * Inventory item for plugin objects; its service context is always "/inventory".
 */
package com.vmware.o11n.sdk.inventory;

public class GenericPluginInventoryItem extends BaseInventoryItem {

    @Override
    public String getServiceContext() {
        return "/inventory";
    }

}
