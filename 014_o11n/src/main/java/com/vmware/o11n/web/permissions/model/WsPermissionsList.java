/*
 * Wraps a sequence of WsPermission entries as a "permissions" root element, used both as a request
 * body for inserts and as the result of list and insert calls.
 */
package com.vmware.o11n.web.permissions.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "permissionsList")
@XmlRootElement(name = "permissions")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsPermissionsList {

    /**
     * Each entry is written as a repeated "permission" element. The list starts empty, so
     * addPermissionEntry works on a fresh instance, and the getter hands out this live list rather
     * than a copy.
     */
    @XmlElements(@XmlElement(name = "permission", type = WsPermission.class))
    private List<WsPermission> permissions = new ArrayList<WsPermission>();

    public List<WsPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<WsPermission> permissions) {
        this.permissions = permissions;
    }

    public void addPermissionEntry(WsPermission permission) {
        permissions.add(permission);
    }
}
