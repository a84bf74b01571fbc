package ch.dunes.login.ldap;

/**
 * Thrown when a directory refuses a user's login or the directory bind credentials.
 */
public class LdapAuthenticationException extends Exception {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 2934513018761245237L;

    public LdapAuthenticationException(String message) {
        super(message);
    }
}
