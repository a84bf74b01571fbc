package com.vmware.o11n.security.services;

import ch.dunes.login.DelegateSamlToken;
import ch.dunes.login.ldap.ILdapFactory;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * SSO services used while the server runs: the SSO directory and delegate tokens sent by clients.
 */
public interface ISsoRuntimeService {

    /**
     * A directory of the SSO users and groups.
     */
    ILdapFactory createSsoLdapFactory();

    /**
     * Reads a delegate token sent by a client already authenticated as existingAuth.
     */
    DelegateSamlToken extractDelegateToken(String samlTokenXml, Authentication existingAuth);

    /**
     * The authentication request of the token carried in the given Authorization headers; refuses a
     * missing or invalid token (BadCredentialsException).
     */
    AbstractAuthenticationToken extractToken(String[] headers);
}
