// Stand-in for the sign-on server's admin client API exception NotAuthenticatedException.
package com.vmware.vim.sso.admin.exception;

/**
 * The admin client is not logged in.
 */
public class NotAuthenticatedException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public NotAuthenticatedException(String message) {
        super(message);
    }

    public NotAuthenticatedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotAuthenticatedException(Throwable cause) {
        super(cause);
    }
}
