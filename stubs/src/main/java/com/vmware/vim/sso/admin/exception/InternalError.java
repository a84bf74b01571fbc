// Stand-in for the sign-on server's admin client API exception InternalError.
package com.vmware.vim.sso.admin.exception;

/**
 * Internal failure of the sign-on admin client or server.
 */
public class InternalError extends SystemException {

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
