// Stand-in for the identity provider provisioning client exception NotAuthenticatedException.
package com.vmware.vim.idp.exception;

/**
 * The client is not logged in.
 */
public class NotAuthenticatedException extends SystemException {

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
