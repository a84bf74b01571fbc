// Stand-in for the sign-on client principal id.
package com.vmware.vim.sso;

/**
 * A principal (user, group or solution) named by its name and domain.
 */
public class PrincipalId {

    private final String _name;
    private final String _domain;

    public PrincipalId(String name, String domain) {
        _name = name;
        _domain = domain;
    }

    public String getName() {
        return _name;
    }

    public String getDomain() {
        return _domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrincipalId)) {
            return false;
        }
        PrincipalId other = (PrincipalId) o;
        return java.util.Objects.equals(_name, other._name)
            && java.util.Objects.equals(_domain, other._domain);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_name, _domain);
    }

    @Override
    public String toString() {
        return "PrincipalId [" + "name=" + _name + ", " + "domain=" + _domain + "]";
    }
}
