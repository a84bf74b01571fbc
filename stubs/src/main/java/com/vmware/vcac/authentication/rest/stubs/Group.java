// Stand-in for the identity service's group data class.
package com.vmware.vcac.authentication.rest.stubs;

import java.io.Serializable;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A group of the identity service.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private PrincipalId principalId;
    private String name;
    private String description;
    private Type groupType;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Type getGroupType() {
        return groupType;
    }

    public void setGroupType(Type groupType) {
        this.groupType = groupType;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Group && principalId != null && principalId.equals(((Group) obj).principalId);
    }

    @Override
    public int hashCode() {
        return principalId == null ? 0 : principalId.hashCode();
    }
}
