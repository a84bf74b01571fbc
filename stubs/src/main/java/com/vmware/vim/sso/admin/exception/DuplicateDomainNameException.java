// Stand-in for the sign-on server's admin client API exception DuplicateDomainNameException.
package com.vmware.vim.sso.admin.exception;

/**
 * A domain with that name already exists.
 */
public class DuplicateDomainNameException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DuplicateDomainNameException(String message) {
        super(message);
    }

    public DuplicateDomainNameException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateDomainNameException(Throwable cause) {
        super(cause);
    }
}
