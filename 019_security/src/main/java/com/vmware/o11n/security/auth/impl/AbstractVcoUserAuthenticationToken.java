package com.vmware.o11n.security.auth.impl;

import ch.dunes.model.users.VSOUser;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * Spring authentication of a server user, built on the token the user logged in with. It counts as
 * authenticated once the server user is set; the session id is the server user's.
 *
 * @param <T> the type of the login token
 */
public abstract class AbstractVcoUserAuthenticationToken<T extends IUserToken> extends AbstractAuthenticationToken
        implements IVcoUserToken {

    private static final long serialVersionUID = -6320419337211950386L;

    private final T token;
    private VSOUser vsoUser;

    protected AbstractVcoUserAuthenticationToken(T token, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.token = token;
    }

    @Override
    public T getToken() {
        return token;
    }

    @Override
    public VSOUser getVcoUser() {
        return vsoUser;
    }

    /**
     * Setting null also marks the authentication as not authenticated, and its session id becomes
     * null.
     */
    public void setVSOUser(VSOUser vsoUser) {
        this.vsoUser = vsoUser;
        setAuthenticated(vsoUser != null);
    }

    @Override
    public String getSessionId() {
        // Null until a server user is set; copies that share the server user share this id.
        return vsoUser == null ? null : vsoUser.getSessionId();
    }

    @Override
    public String getTenant() {
        // Only SAML login tokens carry a tenant.
        return token instanceof ISamlToken ? ((ISamlToken) token).getTenant() : null;
    }

    @Override
    public Object getPrincipal() {
        return token == null ? null : token.getPrincipal();
    }

    @Override
    public Object getCredentials() {
        // The credentials are the login token itself, not a password string.
        return token;
    }

    @Override
    public String toXml() {
        return token == null ? null : token.toXml();
    }

    /**
     * A copy holding the same token, authorities, details and server user.
     */
    public abstract IVcoUserToken copy();
}
