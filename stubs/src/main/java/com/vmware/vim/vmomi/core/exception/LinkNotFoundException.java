// Stand-in for the SOAP core exception LinkNotFoundException.
package com.vmware.vim.vmomi.core.exception;

/**
 * A linked object is missing.
 */
public class LinkNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LinkNotFoundException() {
    }

    public LinkNotFoundException(String message) {
        super(message);
    }

    public LinkNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public LinkNotFoundException(Throwable cause) {
        super(cause);
    }
}
