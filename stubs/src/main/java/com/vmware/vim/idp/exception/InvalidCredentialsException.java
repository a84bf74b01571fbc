// Stand-in for the identity provider provisioning client exception InvalidCredentialsException.
package com.vmware.vim.idp.exception;

/**
 * The credentials were refused.
 */
public class InvalidCredentialsException extends SystemException {

    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException(String message) {
        super(message);
    }

    public InvalidCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidCredentialsException(Throwable cause) {
        super(cause);
    }
}
