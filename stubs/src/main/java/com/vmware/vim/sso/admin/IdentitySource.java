// Stand-in for the sign-on server's admin client API data type IdentitySource.
package com.vmware.vim.sso.admin;

import java.util.Set;

/**
 * A source of principals (system, local OS, LDAP, directory) and its domains.
 */
public class IdentitySource {

    private final String _name;
    private final Set<Domain> _domains;

    public IdentitySource(String name, Set<Domain> domains) {
        _name = name;
        _domains = domains;
    }

    public String getName() {
        return _name;
    }

    public Set<Domain> getDomains() {
        return _domains;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IdentitySource)) {
            return false;
        }
        IdentitySource other = (IdentitySource) o;
        return java.util.Objects.equals(_name, other._name)
            && java.util.Objects.equals(_domains, other._domains);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_name, _domains);
    }

    @Override
    public String toString() {
        return "IdentitySource [" + "name=" + _name + ", " + "domains=" + _domains + "]";
    }
}
