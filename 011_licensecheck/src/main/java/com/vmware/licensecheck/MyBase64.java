package com.vmware.licensecheck;

public class MyBase64 {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    // lookup table for converting base64 characters to value in range 0..63
    private static int[] toInt = new int[128];

    static {
        // Only the 64 alphabet characters get a real value; every other ASCII slot stays 0.
        for (int i = 0; i < ALPHABET.length; i++) {
            toInt[ALPHABET[i]] = i;
        }
    }

    /**
     * Translates the specified byte array into Base64 string.
     *
     * @param buf the byte array
     * @return the translated Base64 string, or null if buf is null
     */
    public static String encode(byte[] buf) {
        if (buf == null) {
            return null;
        }
        int size = buf.length;
        // Every 3 input bytes become 4 chars, rounded up, e.g. 4 bytes give 8 chars.
        char[] ar = new char[((size + 2) / 3) * 4];
        int a = 0;
        int i = 0;
        while (i < size) {
            byte b0 = buf[i++];
            // Missing trailing bytes count as zero; their output chars are overwritten by padding
            // below.
            byte b1 = (i < size) ? buf[i++] : 0;
            byte b2 = (i < size) ? buf[i++] : 0;

            int mask = 0x3F;
            ar[a++] = ALPHABET[(b0 >> 2) & mask];
            ar[a++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
            ar[a++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
            ar[a++] = ALPHABET[b2 & mask];
        }
        // The fall-through is intended: one leftover byte needs two '=' and two leftover bytes
        // need one.
        switch (size % 3) {
            case 1:
                ar[--a] = '=';
            case 2:
                ar[--a] = '=';
        }
        return new String(ar);
    }

    /**
     * Translates the specified Base64 string into a byte array.
     *
     * @param s the Base64 string
     * @return the byte array, or null if s is null
     */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }

        // Output length is 3 bytes per 4 chars minus one per '=', e.g. 8 chars ending "==" give 4
        // bytes.
        int delta = s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0;
        // The input length must be a multiple of 4, or charAt runs past the end.
        byte[] buf = new byte[s.length() * 3 / 4 - delta];
        int mask = 0xFF;
        int index = 0;
        for (int i = 0; i < s.length(); i += 4) {
            int c0 = toInt[s.charAt(i)];
            int c1 = toInt[s.charAt(i + 1)];
            buf[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & mask);
            // Stops before reading padding positions once the expected byte count is reached.
            if (index >= buf.length) {
                return buf;
            }
            int c2 = toInt[s.charAt(i + 2)];
            buf[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & mask);
            if (index >= buf.length) {
                return buf;
            }
            int c3 = toInt[s.charAt(i + 3)];
            buf[index++] = (byte) (((c2 << 6) | c3) & mask);
        }
        return buf;
    }
}
