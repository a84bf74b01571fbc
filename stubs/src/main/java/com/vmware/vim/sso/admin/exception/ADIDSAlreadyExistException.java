// Stand-in for the sign-on server's admin client API exception ADIDSAlreadyExistException.
package com.vmware.vim.sso.admin.exception;

/**
 * A directory identity source is already registered.
 */
public class ADIDSAlreadyExistException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public ADIDSAlreadyExistException(String message) {
        super(message);
    }

    public ADIDSAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public ADIDSAlreadyExistException(Throwable cause) {
        super(cause);
    }
}
