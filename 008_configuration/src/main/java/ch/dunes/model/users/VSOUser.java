package ch.dunes.model.users;

import ch.dunes.login.ldap.LdapUser;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.io.Serializable;

/**
 * A logged-in user of the server: its directory entry, the token it logged in with, its rights
 * and the session it works in.
 */
public class VSOUser implements Serializable, Cloneable {

    private static final long serialVersionUID = -5925126427081950418L;

    /**
     * What a user may do on the server.
     */
    public enum Rights {
        USER, ADMINISTRATOR
    }

    private final LdapUser ldapUser;
    private final IUserToken inputUserToken;
    private final Rights rights;
    private final String domainName;
    /**
     * This is the only field that changes after construction, so a clone can take its own session
     * id without touching the original.
     */
    private String sessionId;

    public VSOUser(LdapUser ldapUser, IUserToken inputUserToken, Rights rights, String domainName) {
        this.ldapUser = ldapUser;
        this.inputUserToken = inputUserToken;
        this.rights = rights;
        this.domainName = domainName;
    }

    /**
     * The token the user logged in with.
     */
    public IUserToken getInputUserToken() {
        return inputUserToken;
    }

    /**
     * A null rights value counts as no administrator rights.
     */
    public boolean hasAdminRights() {
        return rights == Rights.ADMINISTRATOR;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * The directory name of the user, or the login principal when there is no directory entry.
     */
    public String getDistinguishedName() {
        // The directory entry wins. The login principal is used only when there is none.
        if (ldapUser != null) {
            return ldapUser.getDistinguishedName();
        }
        return inputUserToken != null && inputUserToken.getPrincipal() != null
                ? String.valueOf(inputUserToken.getPrincipal()) : null;
    }

    public String getDisplayName() {
        // Falls back to the principal also when the directory entry has no display name.
        if (ldapUser != null && ldapUser.getDisplayName() != null) {
            return ldapUser.getDisplayName();
        }
        return inputUserToken != null && inputUserToken.getPrincipal() != null
                ? String.valueOf(inputUserToken.getPrincipal()) : null;
    }

    /**
     * The password of a user who logged in with user name and password, otherwise null.
     */
    public char[] getPassword() {
        // Null for any other token type and when there is no token.
        if (inputUserToken instanceof IUsernamePasswordToken) {
            return ((IUsernamePasswordToken) inputUserToken).getPassword();
        }
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public VSOUser clone() {
        try {
            // This is a shallow copy: the clone shares the directory entry and the token with the
            // original.
            return (VSOUser) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Leaves out the password and the token.
        return "VSOUser[" + getDistinguishedName() + ", " + rights + ", session=" + sessionId + "]";
    }
}
