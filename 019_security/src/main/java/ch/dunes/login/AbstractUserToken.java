package ch.dunes.login;

import ch.dunes.vso.sdk.api.IUserToken;

import java.io.Serializable;

/**
 * Base of the user tokens that carry an SSO identity; gives subclasses a null-safe comparison for
 * their equals methods.
 */
public abstract class AbstractUserToken implements IUserToken, Serializable {

    private static final long serialVersionUID = -2287457013512283925L;

    protected AbstractUserToken() {
    }

    /**
     * True when both are null or the first equals the second.
     */
    protected static boolean nullSafeEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getPrincipal() + "]";
    }
}
