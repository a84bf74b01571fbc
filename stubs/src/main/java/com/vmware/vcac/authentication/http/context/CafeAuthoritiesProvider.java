// Stand-in for the automation platform's authorities lookup contract.
package com.vmware.vcac.authentication.http.context;

import java.util.Collection;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vim.sso.PrincipalId;

/**
 * Finds the authorities granted to a set of principals (a user and its groups) in a tenant.
 */
public interface CafeAuthoritiesProvider {

    AuthoritiesContext findUserAuthorites(String tenant, Collection<PrincipalId> principalIds);
}
