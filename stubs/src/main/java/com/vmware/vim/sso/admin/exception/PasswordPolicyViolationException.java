// Stand-in for the sign-on server's admin client API exception PasswordPolicyViolationException.
package com.vmware.vim.sso.admin.exception;

/**
 * The password breaks the password policy.
 */
public class PasswordPolicyViolationException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public PasswordPolicyViolationException(String message) {
        super(message);
    }

    public PasswordPolicyViolationException(String message, Throwable cause) {
        super(message, cause);
    }

    public PasswordPolicyViolationException(Throwable cause) {
        super(cause);
    }
}
