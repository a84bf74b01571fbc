// Stand-in for the SOAP client exception InternalException.
package com.vmware.vim.vmomi.client.exception;

/**
 * Internal failure of the SOAP client.
 */
public class InternalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalException(String message) {
        super(message);
    }

    public InternalException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalException(Throwable cause) {
        super(cause);
    }
}
