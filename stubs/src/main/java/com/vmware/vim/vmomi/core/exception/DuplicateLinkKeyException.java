// Stand-in for the SOAP core exception DuplicateLinkKeyException.
package com.vmware.vim.vmomi.core.exception;

/**
 * Two linked objects share a key.
 */
public class DuplicateLinkKeyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DuplicateLinkKeyException() {
    }

    public DuplicateLinkKeyException(String message) {
        super(message);
    }

    public DuplicateLinkKeyException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateLinkKeyException(Throwable cause) {
        super(cause);
    }
}
