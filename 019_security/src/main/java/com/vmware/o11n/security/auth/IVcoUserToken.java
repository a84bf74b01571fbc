package com.vmware.o11n.security.auth;

import ch.dunes.model.users.VSOUser;
import ch.dunes.vso.sdk.api.IUserToken;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * An authenticated user of the server: the token it logged in with, the server user it maps to
 * and the session it works in.
 */
public interface IVcoUserToken extends IUserToken {

    String getSessionId();

    /**
     * The SSO tenant of the user, or null for users that do not come from SSO.
     */
    String getTenant();

    /**
     * Null until the user is authenticated; the session id is read from this server user.
     */
    VSOUser getVcoUser();

    /**
     * The token the user presented; delegate tokens are found here.
     */
    IUserToken getToken();

    Collection<GrantedAuthority> getAuthorities();

    boolean isAuthenticated();
}
