// Stand-in for the sign-on server's admin client API exception LocalOSDomainRegistrationException.
package com.vmware.vim.sso.admin.exception;

/**
 * The local OS domain could not be registered.
 */
public class LocalOSDomainRegistrationException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public LocalOSDomainRegistrationException(String message) {
        super(message);
    }

    public LocalOSDomainRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public LocalOSDomainRegistrationException(Throwable cause) {
        super(cause);
    }
}
