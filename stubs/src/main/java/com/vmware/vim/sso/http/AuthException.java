// Stand-in for the sign-on HTTP request authentication exception.
package com.vmware.vim.sso.http;

/**
 * A signed HTTP request failed authentication.
 */
public class AuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthException(Throwable cause) {
        super(cause);
    }
}
