// Stand-in for the SOAP client exception ConnectionException.
package com.vmware.vim.vmomi.client.exception;

/**
 * The server could not be reached.
 */
public class ConnectionException extends RuntimeException {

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
