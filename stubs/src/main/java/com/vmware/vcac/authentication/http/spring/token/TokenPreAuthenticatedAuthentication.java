// Stand-in for the automation platform's "opaque access token presented" authentication contract.
package com.vmware.vcac.authentication.http.spring.token;

import org.springframework.security.core.Authentication;

/**
 * An authentication request carrying an opaque access token as its credentials.
 */
public interface TokenPreAuthenticatedAuthentication extends Authentication {
}
