// Stand-in for the automation platform's authorized SAML authentication (token, security context, granted authorities).
package com.vmware.vcac.authentication.http.spring;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vim.sso.client.SamlToken;

/**
 * A SAML authentication whose security context has been built; it is authenticated.
 */
public class SamlAuthorizedToken extends AbstractAuthenticationToken implements SamlAuthentication {

    private static final long serialVersionUID = 1L;

    private final SamlToken samlToken;
    private final RequestSecurityContext requestSecurityContext;

    public SamlAuthorizedToken(SamlToken samlToken, RequestSecurityContext requestSecurityContext,
            Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.samlToken = samlToken;
        this.requestSecurityContext = requestSecurityContext;
        setAuthenticated(true);
    }

    @Override
    public SamlToken getCredentials() {
        return samlToken;
    }

    @Override
    public Object getPrincipal() {
        return requestSecurityContext.getCurrentUser();
    }

    public RequestSecurityContext getRequestSecurityContext() {
        return requestSecurityContext;
    }

    @Override
    public String getTenant() {
        return requestSecurityContext.getCurrentTenant().getName();
    }
}
