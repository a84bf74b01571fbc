// Stand-in for the automation platform's per-scope token store contract.
package com.vmware.vcac.platform.security.scope;

/**
 * Gives the SAML token saved for a scope (a service instance, a thread...).
 */
public interface ScopeAwareTokenManager {

    SamlTokenHolder loadTokenForScope(String scope);
}
