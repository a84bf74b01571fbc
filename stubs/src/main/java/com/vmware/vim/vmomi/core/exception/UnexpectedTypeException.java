// Stand-in for the SOAP core exception UnexpectedTypeException.
package com.vmware.vim.vmomi.core.exception;

/**
 * A SOAP value has an unexpected type.
 */
public class UnexpectedTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnexpectedTypeException() {
    }

    public UnexpectedTypeException(String message) {
        super(message);
    }

    public UnexpectedTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnexpectedTypeException(Throwable cause) {
        super(cause);
    }
}
