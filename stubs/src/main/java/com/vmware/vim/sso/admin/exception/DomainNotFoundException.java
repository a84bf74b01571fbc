// Stand-in for the sign-on server's admin client API exception DomainNotFoundException.
package com.vmware.vim.sso.admin.exception;

/**
 * The named domain is unknown.
 */
public class DomainNotFoundException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DomainNotFoundException(String message) {
        super(message);
    }

    public DomainNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public DomainNotFoundException(Throwable cause) {
        super(cause);
    }
}
