// Stand-in for the SOAP core exception MarshallException.
package com.vmware.vim.vmomi.core.exception;

/**
 * A value could not be written as SOAP.
 */
public class MarshallException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MarshallException() {
    }

    public MarshallException(String message) {
        super(message);
    }

    public MarshallException(String message, Throwable cause) {
        super(message, cause);
    }

    public MarshallException(Throwable cause) {
        super(cause);
    }
}
