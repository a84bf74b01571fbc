/*
 * Marks a token issued by the LDAP provider, which lets the provider tell a token it issued apart
 * from a fresh login, and keeps the credentials after authentication so that it can log in again.
 */
package com.vmware.o11n.web.auth.ldap;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class VcoLdapUserAuthentication extends UsernamePasswordAuthenticationToken {

    private static final long serialVersionUID = -6709202505886104928L;

    /**
     * With authorities given, the Spring parent marks the token as authenticated; the two-argument
     * form leaves it unauthenticated.
     */
    public VcoLdapUserAuthentication(Object principal, Object credentials,
            Collection<? extends GrantedAuthority> authorities) {
        super(principal, credentials, authorities);
    }

    public VcoLdapUserAuthentication(Object principal, Object credentials) {
        super(principal, credentials);
    }

    public void eraseCredentials() {
        // credentials are kept so the token can be validated again later
    }
}
