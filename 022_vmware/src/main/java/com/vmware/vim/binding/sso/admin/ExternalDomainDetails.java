/*
 * Holds the settings of one external directory domain as plain data: user and group base DNs, a
 * primary and a failover URI, a search timeout in seconds, schema details and UPN suffixes. Both
 * constructors only store values. The public fields and the getter/setter pairs read and write the
 * same state with no checks, so any reference field may be left null. The annotations tag each
 * property with a version class and give the property order for the type. toString renders the
 * state for diagnostics.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.sso.version.version2;
import com.vmware.vim.binding.sso.version.version2_5;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.net.URI;

/**
 * The wsdlName and versionClass annotations apply to the whole type. The names in propertyOrder
 * match the eight fields below one for one, so a new or renamed field has to be kept in step with
 * this list.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminExternalDomainDetails")
@data
@propertyOrder({"friendlyName", "userBaseDn", "groupBaseDn", "primaryUrl", "failoverUrl", "searchTimeoutSeconds", "schemaDetails", "upnSuffixes"})
public class ExternalDomainDetails extends DynamicDataImpl {
    // A fixed serialization version, so Java serialization compares this constant instead of one
    // computed from the class shape.
    private static final long serialVersionUID = 1L;

    public String friendlyName;
    public String userBaseDn;
    public String groupBaseDn;
    public URI primaryUrl;
    public URI failoverUrl;
    // A primitive int, so it reads 0 after the no-argument constructor, while every other field
    // starts out null.
    public int searchTimeoutSeconds;
    /** @since version2 */
    public ExternalDomainSchemaDetails schemaDetails;
    /** @since version2_5 */
    public String[] upnSuffixes;

    public ExternalDomainDetails() { }

    // Stores each argument as given, with no validation. The upnSuffixes array reference is kept,
    // not copied, so later edits to the caller's array show through this object.
    public ExternalDomainDetails(
            String friendlyName,
            String userBaseDn,
            String groupBaseDn,
            URI primaryUrl,
            URI failoverUrl,
            int searchTimeoutSeconds,
            ExternalDomainSchemaDetails schemaDetails,
            String[] upnSuffixes) {
        this.friendlyName = friendlyName;
        this.userBaseDn = userBaseDn;
        this.groupBaseDn = groupBaseDn;
        this.primaryUrl = primaryUrl;
        this.failoverUrl = failoverUrl;
        this.searchTimeoutSeconds = searchTimeoutSeconds;
        this.schemaDetails = schemaDetails;
        this.upnSuffixes = upnSuffixes;
    }

    /** @since version1 */
    @versionClass(version1.class)
    public String getFriendlyName() { return this.friendlyName; }

    /** @since version1 */
    @versionClass(version1.class)
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public String getUserBaseDn() { return this.userBaseDn; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public void setUserBaseDn(String userBaseDn) { this.userBaseDn = userBaseDn; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public String getGroupBaseDn() { return this.groupBaseDn; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public void setGroupBaseDn(String groupBaseDn) { this.groupBaseDn = groupBaseDn; }

    /** @since version1 */
    @versionClass(version1.class)
    public URI getPrimaryUrl() { return this.primaryUrl; }

    /** @since version1 */
    @versionClass(version1.class)
    public void setPrimaryUrl(URI primaryUrl) { this.primaryUrl = primaryUrl; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public URI getFailoverUrl() { return this.failoverUrl; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public void setFailoverUrl(URI failoverUrl) { this.failoverUrl = failoverUrl; }

    /** @since version1 */
    @versionClass(version1.class)
    public int getSearchTimeoutSeconds() { return this.searchTimeoutSeconds; }

    /** @since version1 */
    @versionClass(version1.class)
    public void setSearchTimeoutSeconds(int searchTimeoutSeconds) { this.searchTimeoutSeconds = searchTimeoutSeconds; }

    /** @since version2 */
    @optional
    @versionClass(version2.class)
    public ExternalDomainSchemaDetails getSchemaDetails() { return this.schemaDetails; }

    /** @since version2 */
    @optional
    @versionClass(version2.class)
    public void setSchemaDetails(ExternalDomainSchemaDetails schemaDetails) { this.schemaDetails = schemaDetails; }

    /** @since version2_5 */
    @map
    @optional
    @versionClass(version2_5.class)
    public String[] getUpnSuffixes() { return this.upnSuffixes; }

    /** @since version2_5 */
    @map
    @optional
    @versionClass(version2_5.class)
    public void setUpnSuffixes(String[] upnSuffixes) { this.upnSuffixes = upnSuffixes; }

    // Builds a multi-line listing with one "name = value" line per property, headed by the
    // declared class name and closed by the superclass text.
    @Override
    public String toString() {
        // 320 is only the starting capacity; the builder grows if the text is longer.
        final StringBuilder objString = new StringBuilder(320);
        objString.append("com.vmware.vim.binding.sso.admin.ExternalDomainDetails");
        objString.append(":\n");
        objString.append("friendlyName = ");
        objString.append(this.friendlyName);
        objString.append(",\n");
        objString.append("userBaseDn = ");
        objString.append(this.userBaseDn);
        objString.append(",\n");
        objString.append("groupBaseDn = ");
        objString.append(this.groupBaseDn);
        objString.append(",\n");
        objString.append("primaryUrl = ");
        objString.append(this.primaryUrl);
        objString.append(",\n");
        objString.append("failoverUrl = ");
        objString.append(this.failoverUrl);
        objString.append(",\n");
        objString.append("searchTimeoutSeconds = ");
        // Appended as a decimal int, so a value of 30 gives "searchTimeoutSeconds = 30".
        objString.append(this.searchTimeoutSeconds);
        objString.append(",\n");
        objString.append("schemaDetails = ");
        // The nested schema object is shown by class name and hex hash code rather than through
        // its own toString, so its contents are not listed. A hash code of 255 prints as "@ff".
        if (this.schemaDetails == null) {
            objString.append("null");
        } else {
            objString.append(this.schemaDetails.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.schemaDetails.hashCode()));
        }
        objString.append(",\n");
        objString.append("upnSuffixes = ");
        // Appending an array goes through String.valueOf, which yields the array's type-and-hash
        // form rather than its elements; a null array prints "null".
        objString.append(this.upnSuffixes);
        objString.append("\n");
        objString.append("inherited from ");
        // The superclass text comes after a newline and "inherited from ", so the base class's
        // state closes the listing.
        objString.append(super.toString());
        return objString.toString();
    }
}
