// Stand-in for the sign-on server's token client exception AuthenticationFailedException.
package com.vmware.vim.sso.client.exception;

/**
 * The token service refused the credentials.
 */
public class AuthenticationFailedException extends SsoException {

    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(String message) {
        super(message);
    }

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationFailedException(Throwable cause) {
        super(cause);
    }
}
