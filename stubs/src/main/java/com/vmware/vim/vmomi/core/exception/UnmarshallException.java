// Stand-in for the SOAP core exception UnmarshallException.
package com.vmware.vim.vmomi.core.exception;

/**
 * A SOAP message could not be read.
 */
public class UnmarshallException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnmarshallException() {
    }

    public UnmarshallException(String message) {
        super(message);
    }

    public UnmarshallException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnmarshallException(Throwable cause) {
        super(cause);
    }
}
