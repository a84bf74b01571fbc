// Stand-in for the automation platform's "was this call delegated through service X" contract.
package com.vmware.vcac.authentication.http.context;

import org.springframework.security.core.Authentication;

import com.vmware.vcac.authentication.context.RequestSecurityContext;

/**
 * Tells whether a request reached us through a service of the given type.
 */
public interface TokenDelegationEvaluator {

    boolean isAccessedFrom(String serviceTypeId, Authentication authentication);

    boolean isAccessedFrom(String serviceTypeId, RequestSecurityContext securityContext);
}
