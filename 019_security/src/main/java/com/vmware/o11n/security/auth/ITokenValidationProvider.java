package com.vmware.o11n.security.auth;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.util.Collection;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

/**
 * Checks that the delegate token of a session is still accepted by its issuer.
 */
public interface ITokenValidationProvider {

    /**
     * Throws Spring Security's AuthenticationException, not this package's class of the same
     * simple name.
     */
    boolean validate(DelegatableUserToken<? extends IUserToken> token,
            Collection<? extends GrantedAuthority> authorities) throws AuthenticationException;
}
