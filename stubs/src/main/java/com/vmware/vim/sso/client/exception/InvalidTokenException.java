// Stand-in for the sign-on server's token client exception InvalidTokenException.
package com.vmware.vim.sso.client.exception;

/**
 * The token given to the token service is not valid.
 */
public class InvalidTokenException extends SsoException {

    private static final long serialVersionUID = 1L;

    public InvalidTokenException(String message) {
        super(message);
    }

    public InvalidTokenException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidTokenException(Throwable cause) {
        super(cause);
    }
}
