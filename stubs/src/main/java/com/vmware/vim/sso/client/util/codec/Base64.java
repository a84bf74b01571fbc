// Stand-in for the sign-on token client's Base64 codec.
package com.vmware.vim.sso.client.util.codec;

/**
 * Base64 encoding and decoding (standard alphabet, no line breaks).
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeBase64String(byte[] data) {
        return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        return data == null ? null : java.util.Base64.getMimeDecoder().decode(data.trim());
    }
}
