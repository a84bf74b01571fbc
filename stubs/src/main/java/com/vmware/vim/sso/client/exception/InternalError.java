// Stand-in for the sign-on server's token client exception InternalError.
package com.vmware.vim.sso.client.exception;

/**
 * Internal failure of the token service or its client.
 */
public class InternalError extends SsoException {

    private static final long serialVersionUID = 1L;

    public InternalError(String message) {
        super(message);
    }

    public InternalError(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalError(Throwable cause) {
        super(cause);
    }
}
