// Stand-in for the automation platform's custom group and subtenant lookup contract.
package com.vmware.vcac.authentication.http.context;

import java.util.Collection;

import com.vmware.vcac.authentication.context.Subtenant;
import com.vmware.vim.sso.PrincipalId;

/**
 * Finds the custom groups and subtenants that a set of principals belongs to.
 */
public interface CafeGroupsProvider {

    Collection<PrincipalId> findCustomGroups(String tenant, Collection<PrincipalId> principalIds);

    Collection<Subtenant> findSubtenants(String tenant, Collection<PrincipalId> principalIds);
}
