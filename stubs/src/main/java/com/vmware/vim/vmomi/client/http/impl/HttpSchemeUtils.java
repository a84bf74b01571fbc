// Stand-in for the SOAP client helper that checks endpoint schemes.
package com.vmware.vim.vmomi.client.http.impl;

import java.net.URI;

/**
 * Tells http from https endpoints.
 */
public final class HttpSchemeUtils {

    private HttpSchemeUtils() {
    }

    public static boolean isSecure(URI uri) {
        return "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * True for http and https endpoints.
     */
    public static boolean checkSchema(URI uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || isSecure(uri);
    }
}
