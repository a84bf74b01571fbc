// Stand-in for the sign-on server's admin client API data type LdapIdentitySourceDetails.
package com.vmware.vim.sso.admin;

import java.net.URI;

/**
 * Directory settings of an LDAP identity source.
 */
public class LdapIdentitySourceDetails {

    private final String _friendlyName;
    private final String _userBaseDn;
    private final String _groupBaseDn;
    private final URI _primaryUrl;
    private final URI _failoverUrl;
    private final int _searchTimeoutSeconds;

    public LdapIdentitySourceDetails(String friendlyName, String userBaseDn, String groupBaseDn, URI primaryUrl, URI failoverUrl, int searchTimeoutSeconds) {
        _friendlyName = friendlyName;
        _userBaseDn = userBaseDn;
        _groupBaseDn = groupBaseDn;
        _primaryUrl = primaryUrl;
        _failoverUrl = failoverUrl;
        _searchTimeoutSeconds = searchTimeoutSeconds;
    }

    public String getFriendlyName() {
        return _friendlyName;
    }

    public String getUserBaseDn() {
        return _userBaseDn;
    }

    public String getGroupBaseDn() {
        return _groupBaseDn;
    }

    public URI getPrimaryUrl() {
        return _primaryUrl;
    }

    public URI getFailoverUrl() {
        return _failoverUrl;
    }

    public int getSearchTimeoutSeconds() {
        return _searchTimeoutSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LdapIdentitySourceDetails)) {
            return false;
        }
        LdapIdentitySourceDetails other = (LdapIdentitySourceDetails) o;
        return java.util.Objects.equals(_friendlyName, other._friendlyName)
            && java.util.Objects.equals(_userBaseDn, other._userBaseDn)
            && java.util.Objects.equals(_groupBaseDn, other._groupBaseDn)
            && java.util.Objects.equals(_primaryUrl, other._primaryUrl)
            && java.util.Objects.equals(_failoverUrl, other._failoverUrl)
            && java.util.Objects.equals(_searchTimeoutSeconds, other._searchTimeoutSeconds);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_friendlyName, _userBaseDn, _groupBaseDn, _primaryUrl, _failoverUrl, _searchTimeoutSeconds);
    }

    @Override
    public String toString() {
        return "LdapIdentitySourceDetails [" + "friendlyName=" + _friendlyName + ", " + "userBaseDn=" + _userBaseDn + ", " + "groupBaseDn=" + _groupBaseDn + ", " + "primaryUrl=" + _primaryUrl + ", " + "failoverUrl=" + _failoverUrl + ", " + "searchTimeoutSeconds=" + _searchTimeoutSeconds + "]";
    }
}
