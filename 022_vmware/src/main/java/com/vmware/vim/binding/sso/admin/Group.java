/*
 * Represents one group as plain data: a required id, an optional alias (both PrincipalId values)
 * and a GroupDetails object. Constructors and setters only assign fields. toString lists each
 * reference by class name and hash code, followed by the superclass text.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("SsoAdminGroup")
@data
@propertyOrder({"id", "alias", "details"})
public class Group extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;

    public PrincipalId id;
    public PrincipalId alias;
    public GroupDetails details;

    public Group() { }

    // Keeps the three references exactly as passed; none of them is checked for null.
    public Group(PrincipalId id, PrincipalId alias, GroupDetails details) {
        this.id = id;
        this.alias = alias;
        this.details = details;
    }

    /** @since version1 */
    @versionClass(version1.class)
    public PrincipalId getId() { return this.id; }

    /** @since version1 */
    @versionClass(version1.class)
    public void setId(PrincipalId id) { this.id = id; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public PrincipalId getAlias() { return this.alias; }

    /** @since version1 */
    @optional
    @versionClass(version1.class)
    public void setAlias(PrincipalId alias) { this.alias = alias; }

    /** @since version1 */
    @versionClass(version1.class)
    public GroupDetails getDetails() { return this.details; }

    /** @since version1 */
    @versionClass(version1.class)
    public void setDetails(GroupDetails details) { this.details = details; }

    // All three properties are printed the same way: "null" when unset, otherwise class name, "@"
    // and hex hash code. A PrincipalId with hash code 4096 therefore appears as
    // "...PrincipalId@1000", and the nested toString methods are never called.
    @Override
    public String toString() {
        final StringBuilder objString = new StringBuilder(120);
        objString.append("com.vmware.vim.binding.sso.admin.Group");
        objString.append(":\n");
        objString.append("id = ");
        if (this.id == null) {
            objString.append("null");
        } else {
            objString.append(this.id.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.id.hashCode()));
        }
        objString.append(",\n");
        objString.append("alias = ");
        if (this.alias == null) {
            objString.append("null");
        } else {
            objString.append(this.alias.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.alias.hashCode()));
        }
        objString.append(",\n");
        objString.append("details = ");
        if (this.details == null) {
            objString.append("null");
        } else {
            objString.append(this.details.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(this.details.hashCode()));
        }
        // The last property ends with a newline rather than ",\n", and the base class text
        // follows.
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
