// Stand-in for the automation platform's I/O helpers: Base64 decoding plus gunzip of token text.
package com.vmware.vcac.platform.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.DatatypeConverter;

/**
 * I/O helpers.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Decodes Base64 text, gunzips the bytes and returns them as UTF-8 text.
     */
    public static String decodeAndUnGzip(String encoded) {
        if (encoded == null) {
            return null;
        }
        byte[] compressed = DatatypeConverter.parseBase64Binary(encoded.trim());
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to decode and unzip value", e);
        }
    }
}
