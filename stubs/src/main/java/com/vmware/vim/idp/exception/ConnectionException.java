// Stand-in for the identity provider provisioning client exception ConnectionException.
package com.vmware.vim.idp.exception;

/**
 * The provisioning service could not be reached.
 */
public class ConnectionException extends SystemException {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
