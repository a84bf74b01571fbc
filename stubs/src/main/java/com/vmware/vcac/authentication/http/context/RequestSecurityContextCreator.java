// Stand-in for the automation platform's security context builder contract.
package com.vmware.vcac.authentication.http.context;

import org.springframework.security.core.Authentication;

import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Builds the security context of a request authenticated with a SAML token.
 */
public interface RequestSecurityContextCreator {

    RequestSecurityContext buildSecurityContext(Authentication authentication, SamlToken samlToken, String tenant);
}
