// Stand-in for the sign-on HTTP API: reads the token carried in the Authorization headers of a request.
package com.vmware.vim.sso.http.impl;

import com.vmware.vim.sso.http.AuthException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Finds the header of the form {@code SIGN t="<base64>", ...} (or {@code SAML t="..."}) and gives
 * the token XML: the base64 text decoded, and un-gzipped when it is gzip data.
 */
public final class InternalSamlDecoder {

    private static final Pattern TOKEN = Pattern.compile("^\\s*(?:SIGN|SAML)\\s+.*?\\bt=\"([^\"]+)\"",
            Pattern.CASE_INSENSITIVE);

    private InternalSamlDecoder() {
    }

    public static String decode(String[] headers) throws AuthException {
        if (headers != null) {
            for (String header : headers) {
                if (header == null) {
                    continue;
                }
                Matcher m = TOKEN.matcher(header);
                if (m.find()) {
                    return toXml(m.group(1));
                }
            }
        }
        throw new AuthException("No token in the request headers");
    }

    private static String toXml(String base64) throws AuthException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new AuthException("The token is not base64", e);
        }
        if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            try {
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                data = out.toByteArray();
            } catch (IOException e) {
                throw new AuthException("The token is not valid gzip data", e);
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
