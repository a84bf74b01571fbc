/*
 * Collects identity sources as plain data: an array of all sources, a system source, optional
 * local-OS and native AD sources, and an optional array of LDAP sources. Constructors and setters
 * only assign fields and do no cross-checks, so nothing here ties the entries of all to the
 * single-valued fields or to ldaps. toString reports the arrays by identity and the single sources
 * by class name and hash code.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1_5;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1_5.class)
@wsdlName("SsoAdminIdentitySources")
@data
@propertyOrder({"all", "system", "localOS", "ldaps", "nativeAD"})
public class IdentitySources extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;

    public IdentitySource[] all;
    public IdentitySource system;
    public IdentitySource localOS;
    // Typed as LdapIdentitySource, a subclass of IdentitySource, so these entries carry type,
    // details and authentication data beyond the base fields.
    public LdapIdentitySource[] ldaps;
    public IdentitySource nativeAD;

    public IdentitySources() { }

    // Array arguments are stored by reference, so later changes to the caller's arrays show up
    // here; any argument may be null.
    public IdentitySources(
            IdentitySource[] all,
            IdentitySource system,
            IdentitySource localOS,
            LdapIdentitySource[] ldaps,
            IdentitySource nativeAD) {
        this.all = all;
        this.system = system;
        this.localOS = localOS;
        this.ldaps = ldaps;
        this.nativeAD = nativeAD;
    }

    /** @since version1_5 */
    @list
    @versionClass(version1_5.class)
    public IdentitySource[] getAll() { return this.all; }

    /** @since version1_5 */
    @list
    @versionClass(version1_5.class)
    public void setAll(IdentitySource[] all) { this.all = all; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public IdentitySource getSystem() { return this.system; }

    /** @since version1_5 */
    @versionClass(version1_5.class)
    public void setSystem(IdentitySource system) { this.system = system; }

    /** @since version1_5 */
    @optional
    @versionClass(version1_5.class)
    public IdentitySource getLocalOS() { return this.localOS; }

    /** @since version1_5 */
    @optional
    @versionClass(version1_5.class)
    public void setLocalOS(IdentitySource localOS) { this.localOS = localOS; }

    /** @since version1_5 */
    @list
    @optional
    @versionClass(version1_5.class)
    public LdapIdentitySource[] getLdaps() { return this.ldaps; }

    /** @since version1_5 */
    @list
    @optional
    @versionClass(version1_5.class)
    public void setLdaps(LdapIdentitySource[] ldaps) { this.ldaps = ldaps; }

    /** @since version1_5 */
    @optional
    @versionClass(version1_5.class)
    public IdentitySource getNativeAD() { return this.nativeAD; }

    /** @since version1_5 */
    @optional
    @versionClass(version1_5.class)
    public void setNativeAD(IdentitySource nativeAD) { this.nativeAD = nativeAD; }

    // Properties are written in propertyOrder order, each line ending ",\n" except the last,
    // followed by "inherited from " and the superclass text.
    @Override
    public String toString() {
        final StringBuilder objString = new StringBuilder(200);
        objString.append("com.vmware.vim.binding.sso.admin.IdentitySources");
        objString.append(":\n");
        objString.append("all = ");
        // An array appends in its type-and-hash form, such as "[L...IdentitySource;@" plus hex
        // digits, not as a list of sources; null prints "null".
        objString.append(this.all);
        objString.append(",\n");
        objString.append("system = ");
        // Single sources print as class name and hex hash code. Since getClass returns the runtime
        // class, a subclass instance held here shows the subclass name.
        if (this.system == null) {
            objString.append("null");
        } else {
            objString.append(this.system.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.system.hashCode()));
        }
        objString.append(",\n");
        objString.append("localOS = ");
        if (this.localOS == null) {
            objString.append("null");
        } else {
            objString.append(this.localOS.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.localOS.hashCode()));
        }
        objString.append(",\n");
        objString.append("ldaps = ");
        objString.append(this.ldaps);
        objString.append(",\n");
        objString.append("nativeAD = ");
        if (this.nativeAD == null) {
            objString.append("null");
        } else {
            objString.append(this.nativeAD.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.nativeAD.hashCode()));
        }
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
