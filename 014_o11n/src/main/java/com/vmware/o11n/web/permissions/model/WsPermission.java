/*
 * Holds one permission rule, a principal plus its rights, for XML transfer, with an href inherited
 * from Linkable. Requests are unmarshalled into it, and the controller fills it from stored
 * Permission objects.
 */
package com.vmware.o11n.web.permissions.model;

import com.vmware.o11n.sdk.permissions.model.Permission;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Marshals as a "permission" root element of schema type "permissionEntry", with JAXB reading the
 * fields directly.
 */
@XmlType(name = "permissionEntry")
@XmlRootElement(name = "permission")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsPermission extends Linkable {

    public WsPermission() {
    }

    /**
     * Copies only principal and rights; the href is left for the caller to set.
     */
    public WsPermission(Permission permission) {
        this.principal = permission.getPrincipal();
        this.rights = permission.getRights();
    }

    /**
     * The adapter runs on this field whenever it is marshalled or unmarshalled, so an incoming
     * principal has already been passed through UnsafeCharacterTrimmer.
     */
    @XmlElement(name = "principal")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String principal;

    @XmlElement(name = "rights")
    private String rights;

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }
}
