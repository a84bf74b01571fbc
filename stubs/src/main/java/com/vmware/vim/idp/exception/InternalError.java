// Stand-in for the identity provider provisioning client exception InternalError.
package com.vmware.vim.idp.exception;

/**
 * Internal failure of the provisioning client or server.
 */
public class InternalError extends SystemException {

    private static final long serialVersionUID = 1L;

    public InternalError(String message) {
        super(message);
    }

    public InternalError(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalError(Throwable cause) {
        super(cause);
    }
}
