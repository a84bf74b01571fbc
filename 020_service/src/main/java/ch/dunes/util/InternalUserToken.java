package ch.dunes.util;

import java.security.SecureRandom;

/**
 * Token of the server's own internal user. Its password is a random secret made once per JVM,
 * so the token can only be built inside the server process.
 */
public class InternalUserToken extends UserToken {

    private static final long serialVersionUID = 1L;

    public static final String INTERNAL_USER_NAME = "__vco_internal_user__";

    /**
     * 32 characters from 62 give about 190 random bits. Static, so it is never serialized and
     * differs in each JVM.
     */
    private static final char[] SECRET = createSecret();

    public InternalUserToken() {
        // Passes a copy, so changes to the token's array cannot alter SECRET.
        super(INTERNAL_USER_NAME, SECRET.clone());
    }

    /**
     * True when the given token carries the internal user name and this JVM's internal secret.
     */
    public static boolean isInternal(UserToken token) {
        // A null token or any other user name is never internal.
        if (token == null || !INTERNAL_USER_NAME.equals(token.getUserName())) {
            return false;
        }
        char[] pwd = token.getPassword();
        // The lengths must match first, so the loop below can index both arrays.
        if (pwd == null || pwd.length != SECRET.length) {
            return false;
        }
        // Differences are ORed over all characters, so the time taken does not depend on where the
        // first mismatch is.
        int diff = 0;
        for (int i = 0; i < pwd.length; i++) {
            diff |= pwd[i] ^ SECRET[i];
        }
        return diff == 0;
    }

    private static char[] createSecret() {
        SecureRandom random = new SecureRandom();
        char[] chars = new char[32];
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < chars.length; i++) {
            chars[i] = alphabet.charAt(random.nextInt(alphabet.length()));
        }
        return chars;
    }
}
