// Stand-in for the sign-on server's admin client API data type LdapIdentitySource.
package com.vmware.vim.sso.admin;

import java.util.Set;

/**
 * An LDAP identity source: its type, details and how the server binds to it.
 */
public class LdapIdentitySource extends IdentitySource {

    private final KnownType _type;
    private final LdapIdentitySourceDetails _details;
    private final KnownAuthenticationType _authenticationType;
    private final String _username;

    public LdapIdentitySource(String name, Set<Domain> domains, KnownType type, LdapIdentitySourceDetails details,
            KnownAuthenticationType authenticationType, String username) {
        super(name, domains);
        _type = type;
        _details = details;
        _authenticationType = authenticationType;
        _username = username;
    }

    public KnownType getType() {
        return _type;
    }

    public LdapIdentitySourceDetails getDetails() {
        return _details;
    }

    public KnownAuthenticationType getAuthenticationType() {
        return _authenticationType;
    }

    public String getUsername() {
        return _username;
    }

    /**
     * Kinds of LDAP servers.
     */
    public enum KnownType {
        ActiveDirectory, OpenLdap
    }

    /**
     * How the server binds to the LDAP server.
     */
    public enum KnownAuthenticationType {
        anonymous, password, reuseSession
    }
}
