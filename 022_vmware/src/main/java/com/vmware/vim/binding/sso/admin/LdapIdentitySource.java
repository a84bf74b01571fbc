/*
 * Describes one LDAP identity source as plain data extending IdentitySource: a type string, LDAP
 * connection details and an authentication block held in the nested AuthenticationDetails. Name
 * and domains come from the superclass, which the full constructor fills before it sets the three
 * fields declared here. Two nested enums list named constants, while the matching fields are plain
 * Strings. toString prints the fields declared here and then appends the superclass text.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1_5;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * propertyOrder lists only the three fields declared here; name and domains belong to
 * IdentitySource.
 */
@versionClass(version1_5.class)
@wsdlName("SsoAdminLdapIdentitySource")
@data
@propertyOrder({"type", "details", "authenticationDetails"})
public class LdapIdentitySource extends IdentitySource {
    private static final long serialVersionUID = 1L;

    // The type field below is a String, and nothing in this class converts between it and these
    // constants.
    @versionClass(version1_5.class)
    @wsdlName("SsoAdminLdapIdentitySourceType")
    public static enum Type {
        ActiveDirectory,
        OpenLdap,
    }

    // Likewise, the authenticationType field of AuthenticationDetails is a String, not this enum.
    @versionClass(version1_5.class)
    @wsdlName("SsoAdminLdapIdentitySourceAuthenticationType")
    public static enum AuthenticationType {
        anonymous,
        password,
        reuseSession,
    }

    // Pairs an authentication mode string with an optional username; like the outer class, it only
    // stores values.
    @versionClass(version1_5.class)
    @wsdlName("SsoAdminLdapIdentitySourceAuthenticationDetails")
    @data
    @propertyOrder({"authenticationType", "username"})
    public static class AuthenticationDetails extends DynamicDataImpl {
        private static final long serialVersionUID = 1L;

        public String authenticationType;
        public String username;

        public AuthenticationDetails() { }

        public AuthenticationDetails(
                String authenticationType,
                String username) {
            this.authenticationType = authenticationType;
            this.username = username;
        }

        /** @since version1_5 */
        @versionClass(version1_5.class)
        public String getAuthenticationType() { return this.authenticationType; }

        /** @since version1_5 */
        @versionClass(version1_5.class)
        public void setAuthenticationType(String authenticationType) { this.authenticationType = authenticationType; }

        /** @since version1_5 */
        @optional
        @versionClass(version1_5.class)
        public String getUsername() { return this.username; }

        /** @since version1_5 */
        @optional
        @versionClass(version1_5.class)
        public void setUsername(String username) { this.username = username; }

        // Both fields are appended directly, so unset values print "null"; the superclass text
        // then follows "inherited from ".
        @Override
        public String toString() {
            final StringBuilder objString = new StringBuilder(80);
            objString.append("com.vmware.vim.binding.sso.admin.LdapIdentitySource.AuthenticationDetails");
            objString.append(":\n");
            objString.append("authenticationType = ");
            objString.append(this.authenticationType);
            objString.append(",\n");
            objString.append("username = ");
            objString.append(this.username);
            objString.append("\n");
            objString.append("inherited from ");
            objString.append(super.toString());
            return objString.toString();
        }
    }

    public String type;
    public LdapIdentitySourceDetails details;
    public AuthenticationDetails authenticationDetails;

    public LdapIdentitySource() { }

    // name and domains go to the IdentitySource constructor first, as Java requires, and the
    // domains array reference is handed over as is. Only then are the three fields declared here
    // assigned.
    public LdapIdentitySource(
            String name,
            Domain[] domains,
            String type,
            LdapIdentitySourceDetails details,
            AuthenticationDetails authenticationDetails) {
        super(name, domains);
        this.type = type;
        this.details = details;
        this.authenticationDetails = authenticationDetails;
    }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public String getType() { return this.type; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public void setType(String type) { this.type = type; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public LdapIdentitySourceDetails getDetails() { return this.details; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public void setDetails(LdapIdentitySourceDetails details) { this.details = details; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public AuthenticationDetails getAuthenticationDetails() { return this.authenticationDetails; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) { this.authenticationDetails = authenticationDetails; }

    // type is appended as text, while details and authenticationDetails appear as class name, "@"
    // and hex hash code, so AuthenticationDetails.toString is not called. A hash code of 31 shows
    // as "@1f".
    @Override
    public String toString() {
        final StringBuilder objString = new StringBuilder(120);
        objString.append("com.vmware.vim.binding.sso.admin.LdapIdentitySource");
        objString.append(":\n");
        objString.append("type = ");
        objString.append(this.type);
        objString.append(",\n");
        objString.append("details = ");
        if (this.details == null) {
            objString.append("null");
        } else {
            objString.append(this.details.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.details.hashCode()));
        }
        objString.append(",\n");
        objString.append("authenticationDetails = ");
        if (this.authenticationDetails == null) {
            objString.append("null");
        } else {
            objString.append(this.authenticationDetails.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.authenticationDetails.hashCode()));
        }
        objString.append("\n");
        objString.append("inherited from ");
        // name and domains are not listed above; any rendering of them comes from the superclass
        // toString appended here.
        objString.append(super.toString());
        return objString.toString();
    }
}
