// Stand-in for the identity service's group search criteria.
package com.vmware.vcac.authentication.rest.client.service.support;

import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.Type;

/**
 * Criteria of a group search in a tenant.
 */
public class GroupSearchCriteria {

    private String tenantName;
    private String criteria;
    private String domain;
    private Group parentGroup;
    private Type groupType;
    private PermissionFilter permissionFilter;

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Group getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(Group parentGroup) {
        this.parentGroup = parentGroup;
    }

    public Type getGroupType() {
        return groupType;
    }

    public void setGroupType(Type groupType) {
        this.groupType = groupType;
    }

    public PermissionFilter getPermissionFilter() {
        return permissionFilter;
    }

    public void setPermissionFilter(PermissionFilter permissionFilter) {
        this.permissionFilter = permissionFilter;
    }
}
