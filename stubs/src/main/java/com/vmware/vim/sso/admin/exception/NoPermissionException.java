// Stand-in for the sign-on server's admin client API exception NoPermissionException.
package com.vmware.vim.sso.admin.exception;

/**
 * The caller lacks the privilege for the operation.
 */
public class NoPermissionException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public NoPermissionException(String message) {
        super(message);
    }

    public NoPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoPermissionException(Throwable cause) {
        super(cause);
    }
}
