/*
 * A Spring Authentication that holds a SamlTokenWrapper, its tenant, granted authorities and an
 * attached VSOUser. The two copy methods differ: copy(SamlToken) rewraps a different SAML token
 * under the same tenant and drops the details, while copy() reuses the same wrapper and keeps the
 * details.
 */
package com.vmware.o11n.security.auth.sso;

import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.vim.sso.client.SamlToken;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

public class SamlAuthenticationToken extends AbstractVcoUserAuthenticationToken<SamlTokenWrapper> {

    private static final long serialVersionUID = 3343238253770802536L;

    /**
     * Creates a token without any authorities.
     */
    public SamlAuthenticationToken(SamlTokenWrapper token) {
        this(token, null);
    }

    /**
     * Package-private, so only code in this package can create tokens that carry authorities.
     */
    SamlAuthenticationToken(SamlTokenWrapper token, Collection<GrantedAuthority> authorities) {
        super(token, authorities);
    }

    public Authentication copy(SamlToken token) {
        // The tenant comes from the current wrapper, so the new SAML token is assumed to belong to
        // the same tenant.
        SamlAuthenticationToken copy = new SamlAuthenticationToken(new SamlTokenWrapper(token, getTenant()), getAuthorities());
        copy.setVSOUser(getVcoUser());
        return copy;
    }

    @Override
    public IVcoUserToken copy() {
        SamlAuthenticationToken token = new SamlAuthenticationToken(getToken(),
                getAuthorities());
        token.setDetails(getDetails());
        token.setVSOUser(getVcoUser());
        return token;
    }

    public String getTenant() {
        return getToken().getTenant();
    }

}
