/*
 * Computes SHA-1 over data followed by a salt and renders digests as hex text; the string overload
 * encodes with the named charset and delegates to the byte overload.
 */
package com.vmware.licensecheck;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /*
     * sign data using a secret "salt" and the sha1 algorithm.
     */
    public static byte[] hash(String dataToSign, String encoding, byte[] salt)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        return (hash(dataToSign.getBytes(encoding), salt));

    }

    /*
     * sign data using a secret "salt" and the sha1 algorithm.
     */
    public static byte[] hash(byte[] dataToSign, byte[] salt)
            throws NoSuchAlgorithmException {

        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(dataToSign);
        // Data goes in before salt; swapping the order gives a different digest.
        sha.update(salt);

        return (sha.digest());

    }

    /*
     * return the msg digest as a printable string, with dashes.
     * 0 - > "00" 15 - > "0f"
     */
    public static String hashToFormatedString(byte[] digest) {

        String val = "";
        for (int i = 0; i < digest.length; i++) {
            byte b = digest[i];
            val += String.format("%02x", b);
            // A dash follows every fourth byte except the last, so a 20-byte SHA-1 digest gives
            // five 8-digit groups, 44 characters in all.
            if ((i + 1) % 4 == 0) {
                if (i < digest.length - 1) {
                    val += "-";
                }
            }
        }

        return (val);
    }

    public static String byteArrayToString(byte[] digest, String encoding) {

        String val = "";
        for (int i = 0; i < digest.length; i++) {
            byte b = digest[i];
            char c = (char) b;
            int i1 = c & 0xff;
            // Digits are not zero-padded: 0x0f becomes "f" while 0xff becomes "ff".
            val += Integer.toString(i1, 16);
        }

        return (val);
    }

    public static int byteToInt(byte b) {
        if (b > 127 || b < -128)
            return 0;
        if (b >= 0) {
            return (b);
        } else {
            // -(-b) is b again, and masking gives its unsigned value: -1 becomes 255.
            return (-(-b) & 0xff);
        }
    }
}
