// Stand-in for the sign-on server's admin client API data type Domain.
package com.vmware.vim.sso.admin;

/**
 * A domain of an identity source, with its optional alias.
 */
public class Domain {

    private final String _name;
    private final String _alias;

    public Domain(String name, String alias) {
        _name = name;
        _alias = alias;
    }

    public String getName() {
        return _name;
    }

    public String getAlias() {
        return _alias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Domain)) {
            return false;
        }
        Domain other = (Domain) o;
        return java.util.Objects.equals(_name, other._name)
            && java.util.Objects.equals(_alias, other._alias);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_name, _alias);
    }

    @Override
    public String toString() {
        return "Domain [" + "name=" + _name + ", " + "alias=" + _alias + "]";
    }
}
