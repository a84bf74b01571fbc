// Stand-in for the sign-on server's admin client API exception InvalidPasswordPolicyException.
package com.vmware.vim.sso.admin.exception;

/**
 * The password policy is not valid.
 */
public class InvalidPasswordPolicyException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordPolicyException(String message) {
        super(message);
    }

    public InvalidPasswordPolicyException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPasswordPolicyException(Throwable cause) {
        super(cause);
    }
}
