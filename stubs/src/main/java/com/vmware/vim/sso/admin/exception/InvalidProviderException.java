// Stand-in for the sign-on server's admin client API exception InvalidProviderException.
package com.vmware.vim.sso.admin.exception;

/**
 * The identity provider settings are not valid.
 */
public class InvalidProviderException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidProviderException(String message) {
        super(message);
    }

    public InvalidProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidProviderException(Throwable cause) {
        super(cause);
    }
}
