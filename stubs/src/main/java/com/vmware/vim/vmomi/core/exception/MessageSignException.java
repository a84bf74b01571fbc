// Stand-in for the SOAP core exception MessageSignException.
package com.vmware.vim.vmomi.core.exception;

/**
 * A SOAP message could not be signed.
 */
public class MessageSignException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MessageSignException() {
    }

    public MessageSignException(String message) {
        super(message);
    }

    public MessageSignException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageSignException(Throwable cause) {
        super(cause);
    }
}
