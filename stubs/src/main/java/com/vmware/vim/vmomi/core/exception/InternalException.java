// Stand-in for the SOAP core exception InternalException.
package com.vmware.vim.vmomi.core.exception;

/**
 * Internal failure of the SOAP core.
 */
public class InternalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalException() {
    }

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
