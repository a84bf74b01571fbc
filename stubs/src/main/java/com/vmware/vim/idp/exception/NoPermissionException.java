// Stand-in for the identity provider provisioning client exception NoPermissionException.
package com.vmware.vim.idp.exception;

/**
 * The caller lacks the privilege for the operation.
 */
public class NoPermissionException extends SystemException {

    private static final long serialVersionUID = 1L;

    public NoPermissionException(String message) {
        super(message);
    }

    public NoPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoPermissionException(Throwable cause) {
        super(cause);
    }
}
