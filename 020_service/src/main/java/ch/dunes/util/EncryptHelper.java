package ch.dunes.util;

/**
 * Encrypts the passwords kept in the database and in the settings files. Encrypted values are
 * marked with a prefix; a value without it is taken as clear text by {@link #decrypt(String)}.
 */
public final class EncryptHelper {

    public static final String PREFIX = "{enc}";

    private EncryptHelper() {
    }

    public static String encrypt(String clear) {
        if (clear == null) {
            return null;
        }
        // Always adds the prefix, even to a value already encrypted; decrypt removes one layer.
        return PREFIX + PasswordEncryptor.encrypt(clear);
    }

    public static String decrypt(String value) {
        // Null and unprefixed values pass through unchanged.
        if (value == null || !value.startsWith(PREFIX)) {
            return value;
        }
        return PasswordEncryptor.decrypt(value.substring(PREFIX.length()));
    }
}
