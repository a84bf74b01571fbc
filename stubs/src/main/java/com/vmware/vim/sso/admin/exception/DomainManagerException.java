// Stand-in for the sign-on server's admin client API exception DomainManagerException.
package com.vmware.vim.sso.admin.exception;

/**
 * The domain manager refused the operation.
 */
public class DomainManagerException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DomainManagerException(String message) {
        super(message);
    }

    public DomainManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DomainManagerException(Throwable cause) {
        super(cause);
    }
}
