// Stand-in for the automation platform's client of a service's value list (GET on the list resource).
package com.vmware.vcac.platform.content.lists.provider;

import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.rest.client.RestClient;

/**
 * Reads a value list from the service the client points at.
 */
public class ExternalListProvider {

    private final RestClient listClient;

    public ExternalListProvider(RestClient listClient) {
        this.listClient = listClient;
    }

    public PermissibleValueList getList() {
        return listClient.get("", PermissibleValueList.class);
    }
}
