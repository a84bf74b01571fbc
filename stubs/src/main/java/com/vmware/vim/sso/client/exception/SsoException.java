// Stand-in for the sign-on server's token client exception SsoException.
package com.vmware.vim.sso.client.exception;

/**
 * Base of the checked errors of the token service client.
 */
public class SsoException extends Exception {

    private static final long serialVersionUID = 1L;

    public SsoException(String message) {
        super(message);
    }

    public SsoException(String message, Throwable cause) {
        super(message, cause);
    }

    public SsoException(Throwable cause) {
        super(cause);
    }
}
