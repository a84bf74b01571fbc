package ch.dunes.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

/**
 * Salted SHA-512 digests of passwords, written as "SHA512WithSalt:" followed by Base64 of the
 * digest and the 8-byte salt.
 */
public final class SHASaltDigestHelper {

    private static final String PREFIX = "SHA512WithSalt:";
    private static final int SALT_LENGTH = 8;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SHASaltDigestHelper() {
    }

    /**
     * The digest of the text with a new random salt.
     */
    public static String digest(String text) {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        // After the prefix come the 64 digest bytes, then the 8 salt bytes: 72 bytes in all, or 96
        // Base64 characters.
        return PREFIX + new String(Base64.encodeBase64(concat(hash(text, salt), salt)), UTF8);
    }

    /**
     * True when the text gives the same digest (with the salt stored in the digest).
     */
    public static boolean check(String text, String digest) {
        // A null text never matches, nor does a digest without the prefix.
        if (text == null || digest == null || !digest.startsWith(PREFIX)) {
            return false;
        }
        byte[] all = Base64.decodeBase64(digest.substring(PREFIX.length()).getBytes(UTF8));
        if (all.length <= SALT_LENGTH) {
            return false;
        }
        // The salt is always the last 8 bytes. Whatever comes before is taken as the digest,
        // whatever its length.
        byte[] hash = new byte[all.length - SALT_LENGTH];
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(all, 0, hash, 0, hash.length);
        System.arraycopy(all, hash.length, salt, 0, SALT_LENGTH);
        // A stored digest of another length simply gives false.
        return MessageDigest.isEqual(hash, hash(text, salt));
    }

    private static byte[] hash(String text, byte[] salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // The text comes before the salt. Digest and check must hash in the same order.
            md.update(text.getBytes(UTF8));
            md.update(salt);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
