// Stand-in for the sign-on server's admin client API data type Group.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A group and its details.
 */
public class Group {

    private final PrincipalId _id;
    private final PrincipalId _alias;
    private final GroupDetails _details;

    public Group(PrincipalId id, PrincipalId alias, GroupDetails details) {
        _id = id;
        _alias = alias;
        _details = details;
    }

    public Group(PrincipalId id, GroupDetails details) {
        _id = id;
        _alias = null;
        _details = details;
    }

    public PrincipalId getId() {
        return _id;
    }

    public PrincipalId getAlias() {
        return _alias;
    }

    public GroupDetails getDetails() {
        return _details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Group)) {
            return false;
        }
        Group other = (Group) o;
        return java.util.Objects.equals(_id, other._id)
            && java.util.Objects.equals(_alias, other._alias)
            && java.util.Objects.equals(_details, other._details);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_id, _alias, _details);
    }

    @Override
    public String toString() {
        return "Group [" + "id=" + _id + ", " + "alias=" + _alias + ", " + "details=" + _details + "]";
    }
}
