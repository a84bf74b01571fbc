// Stand-in for the automation platform's REST membership context: the tenant, the user and the principals/subtenants they belong to.
package com.vmware.vcac.platform.rest.data.tenant;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * What the identity service knows of a user in a tenant.
 */
public class MembershipContext {

    private String tenant;
    private PrincipalId currentUserPrincipal;
    private List<PrincipalId> principals = new ArrayList<PrincipalId>();
    private List<String> subtenants = new ArrayList<String>();

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public PrincipalId getCurrentUserPrincipal() {
        return currentUserPrincipal;
    }

    public void setCurrentUserPrincipal(PrincipalId currentUserPrincipal) {
        this.currentUserPrincipal = currentUserPrincipal;
    }

    /** Groups (and the user) the current user belongs to. */
    public List<PrincipalId> getPrincipals() {
        return principals;
    }

    /** Ids of the subtenants (business groups) of the user. */
    public List<String> getSubtenants() {
        return subtenants;
    }
}
