// Stand-in for the sign-on server's SOAP binding data type SsoAdminLdapIdentitySourceDetails.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;
import java.net.URI;

/**
 * Directory settings of an LDAP identity source.
 */
@wsdlName("SsoAdminLdapIdentitySourceDetails")
@data
@propertyOrder({"friendlyName", "userBaseDn", "groupBaseDn", "primaryURL", "failoverURL", "searchTimeoutSeconds"})
public class LdapIdentitySourceDetails extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String friendlyName;
    public String userBaseDn;
    public String groupBaseDn;
    public URI primaryURL;
    public URI failoverURL;
    public int searchTimeoutSeconds;

    public LdapIdentitySourceDetails() {
    }

    public LdapIdentitySourceDetails(String friendlyName, String userBaseDn, String groupBaseDn, URI primaryURL, URI failoverURL, int searchTimeoutSeconds) {
        this.friendlyName = friendlyName;
        this.userBaseDn = userBaseDn;
        this.groupBaseDn = groupBaseDn;
        this.primaryURL = primaryURL;
        this.failoverURL = failoverURL;
        this.searchTimeoutSeconds = searchTimeoutSeconds;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getUserBaseDn() {
        return this.userBaseDn;
    }

    public void setUserBaseDn(String userBaseDn) {
        this.userBaseDn = userBaseDn;
    }

    public String getGroupBaseDn() {
        return this.groupBaseDn;
    }

    public void setGroupBaseDn(String groupBaseDn) {
        this.groupBaseDn = groupBaseDn;
    }

    public URI getPrimaryURL() {
        return this.primaryURL;
    }

    public void setPrimaryURL(URI primaryURL) {
        this.primaryURL = primaryURL;
    }

    public URI getFailoverURL() {
        return this.failoverURL;
    }

    public void setFailoverURL(URI failoverURL) {
        this.failoverURL = failoverURL;
    }

    public int getSearchTimeoutSeconds() {
        return this.searchTimeoutSeconds;
    }

    public void setSearchTimeoutSeconds(int searchTimeoutSeconds) {
        this.searchTimeoutSeconds = searchTimeoutSeconds;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.LdapIdentitySourceDetails:\n" + "friendlyName = " + this.friendlyName + ",\n" + "userBaseDn = " + this.userBaseDn + ",\n" + "groupBaseDn = " + this.groupBaseDn + ",\n" + "primaryURL = " + this.primaryURL + ",\n" + "failoverURL = " + this.failoverURL + ",\n" + "searchTimeoutSeconds = " + this.searchTimeoutSeconds + "\ninherited from " + super.toString();
    }
}
