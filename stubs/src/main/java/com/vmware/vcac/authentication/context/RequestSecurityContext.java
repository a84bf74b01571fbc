// Stand-in for the automation platform's per-request security context: tenant, user, groups, subtenants and authorities.
package com.vmware.vcac.authentication.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Who is calling (tenant and user), what they belong to and what they may do.
 */
public class RequestSecurityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Tenant currentTenant;
    private final Principal currentUser;
    private final AuthoritiesContext authoritiesContext;
    private final boolean solution;
    private List<Principal> groups = new ArrayList<Principal>();
    private Collection<Subtenant> subtenants = new ArrayList<Subtenant>();
    private List<String> delegationChain = new ArrayList<String>();
    private PersonDetail personDetail;

    public RequestSecurityContext(Tenant currentTenant, Principal currentUser, AuthoritiesContext authoritiesContext) {
        this(currentTenant, currentUser, authoritiesContext, false);
    }

    public RequestSecurityContext(Tenant currentTenant, Principal currentUser, AuthoritiesContext authoritiesContext,
            boolean solution) {
        this.currentTenant = currentTenant;
        this.currentUser = currentUser;
        this.authoritiesContext = authoritiesContext == null ? AuthoritiesContext.EMPTY_CONTEXT : authoritiesContext;
        this.solution = solution;
    }

    public Tenant getCurrentTenant() {
        return currentTenant;
    }

    public Principal getCurrentUser() {
        return currentUser;
    }

    /** True when the caller is a solution (service) user rather than a person. */
    public boolean isSolution() {
        return solution;
    }

    public Collection<String> getAuthorities() {
        return authoritiesContext.getAuthorities();
    }

    public Collection<String> getScopes() {
        return authoritiesContext.getScopes();
    }

    public Collection<String> getAuthoritiesInScope(String scope) {
        return authoritiesContext.getAuthoritiesInScope(scope);
    }

    public List<Principal> getGroups() {
        return Collections.unmodifiableList(groups);
    }

    public void setGroups(List<Principal> groups) {
        this.groups = groups == null ? new ArrayList<Principal>() : new ArrayList<Principal>(groups);
    }

    public Collection<Subtenant> getSubtenants() {
        return Collections.unmodifiableCollection(subtenants);
    }

    public void setSubtenants(Collection<Subtenant> subtenants) {
        this.subtenants = subtenants == null ? new ArrayList<Subtenant>() : new ArrayList<Subtenant>(subtenants);
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    /** Names (name@domain) of the parties the caller's token was delegated to, in order. */
    public void setDelegationChain(List<String> delegationChain) {
        this.delegationChain = delegationChain == null ? new ArrayList<String>() : new ArrayList<String>(delegationChain);
    }

    /**
     * True when the token of this request was delegated to the given principal (compared by
     * name@domain or by local name).
     */
    public boolean isDelegatedTo(String principalName) {
        if (principalName == null) {
            return false;
        }
        for (String delegate : delegationChain) {
            if (principalName.equalsIgnoreCase(delegate)) {
                return true;
            }
            int at = delegate.indexOf('@');
            if (at > 0 && principalName.equalsIgnoreCase(delegate.substring(0, at))) {
                return true;
            }
        }
        return false;
    }
}
