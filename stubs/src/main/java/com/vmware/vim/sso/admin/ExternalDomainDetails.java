// Stand-in for the sign-on server's admin client API data type ExternalDomainDetails.
package com.vmware.vim.sso.admin;

import java.net.URI;
import java.util.Set;

/**
 * Directory settings of an external domain.
 */
public class ExternalDomainDetails {

    private final String _friendlyName;
    private final String _userBaseDn;
    private final String _groupBaseDn;
    private final URI _primaryUrl;
    private final URI _failoverUrl;
    private final int _searchTimeoutSeconds;
    private final ExternalDomainSchemaDetails _schemaDetails;
    private final Set<String> _upnSuffixes;

    public ExternalDomainDetails(String friendlyName, String userBaseDn, String groupBaseDn, URI primaryUrl, URI failoverUrl, int searchTimeoutSeconds, ExternalDomainSchemaDetails schemaDetails, Set<String> upnSuffixes) {
        _friendlyName = friendlyName;
        _userBaseDn = userBaseDn;
        _groupBaseDn = groupBaseDn;
        _primaryUrl = primaryUrl;
        _failoverUrl = failoverUrl;
        _searchTimeoutSeconds = searchTimeoutSeconds;
        _schemaDetails = schemaDetails;
        _upnSuffixes = upnSuffixes;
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

    public ExternalDomainSchemaDetails getSchemaDetails() {
        return _schemaDetails;
    }

    public Set<String> getUpnSuffixes() {
        return _upnSuffixes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExternalDomainDetails)) {
            return false;
        }
        ExternalDomainDetails other = (ExternalDomainDetails) o;
        return java.util.Objects.equals(_friendlyName, other._friendlyName)
            && java.util.Objects.equals(_userBaseDn, other._userBaseDn)
            && java.util.Objects.equals(_groupBaseDn, other._groupBaseDn)
            && java.util.Objects.equals(_primaryUrl, other._primaryUrl)
            && java.util.Objects.equals(_failoverUrl, other._failoverUrl)
            && java.util.Objects.equals(_searchTimeoutSeconds, other._searchTimeoutSeconds)
            && java.util.Objects.equals(_schemaDetails, other._schemaDetails)
            && java.util.Objects.equals(_upnSuffixes, other._upnSuffixes);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_friendlyName, _userBaseDn, _groupBaseDn, _primaryUrl, _failoverUrl, _searchTimeoutSeconds, _schemaDetails, _upnSuffixes);
    }

    @Override
    public String toString() {
        return "ExternalDomainDetails [" + "friendlyName=" + _friendlyName + ", " + "userBaseDn=" + _userBaseDn + ", " + "groupBaseDn=" + _groupBaseDn + ", " + "primaryUrl=" + _primaryUrl + ", " + "failoverUrl=" + _failoverUrl + ", " + "searchTimeoutSeconds=" + _searchTimeoutSeconds + ", " + "schemaDetails=" + _schemaDetails + ", " + "upnSuffixes=" + _upnSuffixes + "]";
    }
}
