// Stand-in for the sign-on server's token client exception TokenRequestRejectedException.
package com.vmware.vim.sso.client.exception;

/**
 * The token service rejected the token request.
 */
public class TokenRequestRejectedException extends SsoException {

    private static final long serialVersionUID = 1L;

    public TokenRequestRejectedException(String message) {
        super(message);
    }

    public TokenRequestRejectedException(String message, Throwable cause) {
        super(message, cause);
    }

    public TokenRequestRejectedException(Throwable cause) {
        super(cause);
    }
}
