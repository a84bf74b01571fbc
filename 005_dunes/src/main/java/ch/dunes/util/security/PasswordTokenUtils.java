package ch.dunes.util.security;

/**
 * A run stores the session it runs under in its password field, marked so that it cannot be
 * taken for a password: "{session}ID".
 */
public final class PasswordTokenUtils {

    public static final String SESSION_PREFIX = "{session}";

    private PasswordTokenUtils() {
    }

    /**
     * The password field value standing for the given session.
     */
    public static String prepare(String sessionId) {
        // Example: "abc" gives "{session}abc", which extractSessionId turns back into "abc".
        return sessionId != null ? SESSION_PREFIX + sessionId : null;
    }

    /**
     * The session id held in a password field, or null when it holds no session.
     */
    public static String extractSessionId(String password) {
        // A value without the prefix is taken for a real password and gives null.
        if (password != null && password.startsWith(SESSION_PREFIX)) {
            return password.substring(SESSION_PREFIX.length());
        }
        return null;
    }
}
