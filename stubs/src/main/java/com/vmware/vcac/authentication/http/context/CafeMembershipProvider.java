// Stand-in for the identity service's membership lookup contract (security context by opaque token).
package com.vmware.vcac.authentication.http.context;

/**
 * A groups provider that can also resolve an opaque access token into a full security context.
 */
public interface CafeMembershipProvider extends CafeGroupsProvider {

    PrincipalSecurityContext findPrincipalSecurityContext(String token);
}
