// Stand-in for the automation platform's "SAML authentication in a tenant" contract.
package com.vmware.vcac.authentication.http.spring;

/**
 * An authentication made with a SAML token in a tenant.
 */
public interface SamlAuthentication {

    String getTenant();
}
