// Stand-in for the sign-on server's admin client API data type PersonUser.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A person user, its details and account state.
 */
public class PersonUser {

    private final PrincipalId _id;
    private final PrincipalId _alias;
    private final PersonDetails _details;
    private final boolean _disabled;
    private final boolean _locked;

    public PersonUser(PrincipalId id, PrincipalId alias, PersonDetails details, boolean disabled, boolean locked) {
        _id = id;
        _alias = alias;
        _details = details;
        _disabled = disabled;
        _locked = locked;
    }

    public PrincipalId getId() {
        return _id;
    }

    public PrincipalId getAlias() {
        return _alias;
    }

    public PersonDetails getDetails() {
        return _details;
    }

    public boolean isDisabled() {
        return _disabled;
    }

    public boolean isLocked() {
        return _locked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PersonUser)) {
            return false;
        }
        PersonUser other = (PersonUser) o;
        return java.util.Objects.equals(_id, other._id)
            && java.util.Objects.equals(_alias, other._alias)
            && java.util.Objects.equals(_details, other._details)
            && java.util.Objects.equals(_disabled, other._disabled)
            && java.util.Objects.equals(_locked, other._locked);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_id, _alias, _details, _disabled, _locked);
    }

    @Override
    public String toString() {
        return "PersonUser [" + "id=" + _id + ", " + "alias=" + _alias + ", " + "details=" + _details + ", " + "disabled=" + _disabled + ", " + "locked=" + _locked + "]";
    }
}
