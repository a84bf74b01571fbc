package com.vmware.o11n.security.auth.impl;

import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

/**
 * Hands an authentication to the first of its providers that supports it.
 */
public class AuthenticationProviderManager implements AuthenticationManager {

    private final List<VcoAuthenticationProvider> providers;

    public AuthenticationProviderManager(List<VcoAuthenticationProvider> providers) {
        // A copy, so later changes to the given list change neither the providers nor their order.
        this.providers = new ArrayList<VcoAuthenticationProvider>(providers);
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The provider is chosen by the authentication's class: the first supporting one in list
        // order wins, and when none supports it ProviderNotFoundException is thrown.
        return providerFor(authentication.getClass()).authenticate(authentication);
    }

    /**
     * Authenticates the user with a token delegated to the server.
     */
    public IVcoUserToken authenticateDelegatedForVco(IUserToken token) {
        // Chosen by the token's own class, which can pick a different provider than authenticate
        // would for the same user.
        return providerFor(token.getClass()).authenticateDelegatedForVco(token);
    }

    private VcoAuthenticationProvider providerFor(Class<?> type) {
        for (VcoAuthenticationProvider provider : providers) {
            if (provider.supports(type)) {
                return provider;
            }
        }
        throw new ProviderNotFoundException("No authentication provider for " + type.getName());
    }

    /**
     * An authentication request made of a SAML token in XML form; the credentials are the XML and
     * the input token is what the user originally presented.
     */
    public static class SamlXmlAuthentication extends AbstractAuthenticationToken {

        private static final long serialVersionUID = 4718392201846532109L;

        private final String samlXml;
        private final IUserToken inputToken;

        public SamlXmlAuthentication(String samlXml, IUserToken inputToken) {
            // Starts with no authorities and, as Spring's base class does, unauthenticated until a
            // provider accepts it.
            super(Collections.<GrantedAuthority>emptyList());
            this.samlXml = samlXml;
            this.inputToken = inputToken;
        }

        @Override
        public Object getCredentials() {
            return samlXml;
        }

        @Override
        public Object getPrincipal() {
            return inputToken == null ? null : inputToken.getPrincipal();
        }

        public IUserToken getInputToken() {
            return inputToken;
        }
    }
}
