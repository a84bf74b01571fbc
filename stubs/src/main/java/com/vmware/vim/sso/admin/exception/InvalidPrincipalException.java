// Stand-in for the sign-on server's admin client API exception InvalidPrincipalException.
package com.vmware.vim.sso.admin.exception;

/**
 * The principal is unknown or already exists.
 */
public class InvalidPrincipalException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidPrincipalException(String message) {
        super(message);
    }

    public InvalidPrincipalException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPrincipalException(Throwable cause) {
        super(cause);
    }
}
