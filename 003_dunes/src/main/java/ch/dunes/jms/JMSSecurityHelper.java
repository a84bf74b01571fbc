package ch.dunes.jms;

import java.security.SecureRandom;

import ch.dunes.util.UserToken;

/**
 * Credentials of the internal JMS user of this server process: user "local:/" with a password
 * drawn at random when the class is loaded. The broker's security manager is given the same
 * token (see {@link #getJMSCredentials()}).
 */
public final class JMSSecurityHelper {

    public static final String LOCAL_USER = "local:/";

    private static final int PASSWORD_LENGTH = 32;

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    /**
     * ALPHABET must stay declared above this line: randomPassword() runs during static
     * initialization and would find it still null otherwise.
     */
    private static final JMSSecurityHelper platformInstance = new JMSSecurityHelper(LOCAL_USER, randomPassword());

    private final String userName;

    private final char[] password;

    private JMSSecurityHelper(String userName, char[] password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * @return the helper of this server process
     */
    public static JMSSecurityHelper getPlatformInstance() {
        return platformInstance;
    }

    /**
     * @return a new token holding the internal JMS user and its password
     */
    public UserToken getJMSCredentials() {
        // Each token gets its own copy of the password array, so a caller that clears or changes
        // it does not alter the stored password.
        return new UserToken(userName, password.clone());
    }

    private static char[] randomPassword() {
        SecureRandom random = new SecureRandom();
        char[] result = new char[PASSWORD_LENGTH];
        for (int i = 0; i < result.length; i++) {
            // Each character is picked uniformly from 62 symbols, so 32 characters give about 32 ×
            // 5.95 ≈ 190 bits of randomness.
            result[i] = ALPHABET[random.nextInt(ALPHABET.length)];
        }
        return result;
    }
}
