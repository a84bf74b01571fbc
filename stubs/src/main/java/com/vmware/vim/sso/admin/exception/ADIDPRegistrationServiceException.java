// Stand-in for the sign-on server's admin client API exception ADIDPRegistrationServiceException.
package com.vmware.vim.sso.admin.exception;

/**
 * The directory identity provider could not be registered.
 */
public class ADIDPRegistrationServiceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public ADIDPRegistrationServiceException(String message) {
        super(message);
    }

    public ADIDPRegistrationServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ADIDPRegistrationServiceException(Throwable cause) {
        super(cause);
    }
}
