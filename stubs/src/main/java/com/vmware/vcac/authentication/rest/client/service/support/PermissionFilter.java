// Stand-in for the identity service's permission filter of group searches.
package com.vmware.vcac.authentication.rest.client.service.support;

import java.io.Serializable;

/**
 * Restricts a group search to groups the caller has a permission on.
 */
public class PermissionFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String permission;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
