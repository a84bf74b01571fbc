// Stand-in for the sign-on server's admin client API data type SolutionUser.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A solution user: a service that signs in with its certificate.
 */
public class SolutionUser {

    private final PrincipalId _id;
    private final PrincipalId _alias;
    private final SolutionDetails _details;
    private final boolean _disabled;
    private final boolean _external;

    public SolutionUser(PrincipalId id, PrincipalId alias, SolutionDetails details, boolean disabled, boolean external) {
        _id = id;
        _alias = alias;
        _details = details;
        _disabled = disabled;
        _external = external;
    }

    public PrincipalId getId() {
        return _id;
    }

    public PrincipalId getAlias() {
        return _alias;
    }

    public SolutionDetails getDetails() {
        return _details;
    }

    public boolean isDisabled() {
        return _disabled;
    }

    public boolean isExternal() {
        return _external;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SolutionUser)) {
            return false;
        }
        SolutionUser other = (SolutionUser) o;
        return java.util.Objects.equals(_id, other._id)
            && java.util.Objects.equals(_alias, other._alias)
            && java.util.Objects.equals(_details, other._details)
            && java.util.Objects.equals(_disabled, other._disabled)
            && java.util.Objects.equals(_external, other._external);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_id, _alias, _details, _disabled, _external);
    }

    @Override
    public String toString() {
        return "SolutionUser [" + "id=" + _id + ", " + "alias=" + _alias + ", " + "details=" + _details + ", " + "disabled=" + _disabled + ", " + "external=" + _external + "]";
    }
}
