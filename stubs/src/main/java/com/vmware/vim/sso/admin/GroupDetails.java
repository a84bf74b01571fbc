// Stand-in for the sign-on server's admin client API data type GroupDetails.
package com.vmware.vim.sso.admin;

/**
 * Description of a group.
 */
public class GroupDetails {

    private final String _description;

    public GroupDetails(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupDetails)) {
            return false;
        }
        GroupDetails other = (GroupDetails) o;
        return java.util.Objects.equals(_description, other._description);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_description);
    }

    @Override
    public String toString() {
        return "GroupDetails [" + "description=" + _description + "]";
    }
}
