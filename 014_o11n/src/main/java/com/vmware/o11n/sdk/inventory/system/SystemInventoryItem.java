/*
 * Inventory item for system catalog objects: its path is set at construction, and its service
 * context stays /inventory until setServiceContext replaces it.
 */
package com.vmware.o11n.sdk.inventory.system;

import com.vmware.o11n.sdk.inventory.BaseInventoryItem;

public class SystemInventoryItem extends BaseInventoryItem {
	
	private String servicePath = "/inventory";
	
	public SystemInventoryItem(String[] pathSegments) {
		setPathSegments(pathSegments);
	}
	
	@Override
	public String getServiceContext() {
		return servicePath;
	}

	public void setServiceContext(String servicePath)
	{
		this.servicePath = servicePath;
	}
}
