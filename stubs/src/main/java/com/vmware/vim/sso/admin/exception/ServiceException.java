// Stand-in for the sign-on server's admin client API exception ServiceException.
package com.vmware.vim.sso.admin.exception;

/**
 * Base of the domain errors reported by the sign-on admin service.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
