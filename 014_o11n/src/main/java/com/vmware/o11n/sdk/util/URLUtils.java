/*
 * Encodes and decodes URL text as UTF-8 form encoding and tidies hrefs. Null, empty or
 * whitespace-only input passes through encode, decode and decodePath unchanged. decodePath decodes
 * each slash-separated fragment on its own, so the slashes between fragments stay as they are.
 * normalize appends a trailing slash and then replaces each double slash with one, leaving the
 * slashes after a scheme separator untouched.
 */
package com.vmware.o11n.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.springframework.util.StringUtils;

public final class URLUtils {

    public static String encode(final String s) throws UnsupportedEncodingException {
        if (!StringUtils.hasText(s)) {
            return s;
        }
        return URLEncoder.encode(s, "UTF-8");
    }

    public static String decode(final String s) throws UnsupportedEncodingException {
        if (!StringUtils.hasText(s)) {
            return s;
        }
        return URLDecoder.decode(s, "UTF-8");
    }

    public static String decodePath(final String path) throws UnsupportedEncodingException {
        if (!StringUtils.hasText(path)) {
            return path;
        }
        // String.split drops trailing empty strings, so a trailing slash is lost here and restored
        // by the check below; e.g. "a%20b/c/" splits to ["a%20b","c"], builds "a b/c/" and keeps
        // the final slash, while "/a" splits to ["","a"] and gives "/a".
        final String[] fragments = path.split("/");
        final StringBuilder buffer = new StringBuilder();
        for (String fragment : fragments) {
            buffer.append(decode(fragment));
            buffer.append("/");
        }

        if (!path.endsWith("/")) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    public static String[] decodePathSegments(final String path) throws UnsupportedEncodingException {
        final String[] pathSegments = path.split("/");
        for (int k = 0; k < pathSegments.length; k++) {
            // A segment holds no slash after the split, so decodePath only decodes it; a null path
            // throws NullPointerException at the split.
            pathSegments[k] = decodePath(pathSegments[k]);
        }

        return pathSegments;
    }

    public static String normalize(final String href) {
        if (href != null && !href.isEmpty()) {
            return replaceDoubleSlashes(href + "/");
        }

        return href;
    }

    private static String replaceDoubleSlashes(final String inString) {
        final String oldPattern = "//";
        int pos = inString.indexOf("://");
        if (pos == -1) {
            pos = 0;
        } else {
            pos += 3;
        }
        final StringBuilder sb = new StringBuilder(inString.substring(0, pos));
        int index = inString.indexOf(oldPattern, pos);
        int patLen = oldPattern.length();
        while (index >= 0) {
            sb.append(inString.substring(pos, index));
            sb.append("/");
            pos = index + patLen;
            index = inString.indexOf(oldPattern, pos);
        }
        sb.append(inString.substring(pos));
        return sb.toString();
    }

    private URLUtils() {
    }
}
