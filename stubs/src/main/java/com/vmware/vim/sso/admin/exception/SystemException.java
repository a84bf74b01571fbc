// Stand-in for the sign-on server's admin client API exception SystemException.
package com.vmware.vim.sso.admin.exception;

/**
 * Base of the system errors (transport, internal) of the sign-on admin client.
 */
public class SystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }
}
