// Stand-in for the identity provider provisioning client exception SystemException.
package com.vmware.vim.idp.exception;

/**
 * Base of the system errors of the provisioning client.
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
