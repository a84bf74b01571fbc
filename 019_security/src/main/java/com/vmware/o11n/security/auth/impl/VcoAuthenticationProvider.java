package com.vmware.o11n.security.auth.impl;

import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * An authentication provider that can also authenticate a user for work the server does on the
 * user's behalf.
 */
public interface VcoAuthenticationProvider extends AuthenticationProvider {

    /**
     * Authenticates the user with a token delegated to the server.
     */
    IVcoUserToken authenticateDelegatedForVco(IUserToken authentication);
}
