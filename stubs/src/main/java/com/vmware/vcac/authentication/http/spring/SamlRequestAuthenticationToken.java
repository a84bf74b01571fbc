// Stand-in for the automation platform's not-yet-authorized SAML authentication request.
package com.vmware.vcac.authentication.http.spring;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

import com.vmware.vim.sso.client.SamlToken;

/**
 * A SAML token presented in a request, before the security context is built.
 */
public class SamlRequestAuthenticationToken extends AbstractAuthenticationToken implements SamlAuthentication {

    private static final long serialVersionUID = 1L;

    private final SamlToken samlToken;
    private final String tenant;

    public SamlRequestAuthenticationToken(SamlToken samlToken, String tenant) {
        super(Collections.<GrantedAuthority> emptyList());
        this.samlToken = samlToken;
        this.tenant = tenant;
        setAuthenticated(false);
    }

    @Override
    public SamlToken getCredentials() {
        return samlToken;
    }

    @Override
    public Object getPrincipal() {
        return samlToken.getSubject();
    }

    @Override
    public String getTenant() {
        return tenant;
    }
}
