// Stand-in for the SOAP client exception VmomiProtocolException.
package com.vmware.vim.vmomi.client.exception;

/**
 * The SOAP answer of the server could not be read.
 */
public class VmomiProtocolException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VmomiProtocolException(String message) {
        super(message);
    }

    public VmomiProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public VmomiProtocolException(Throwable cause) {
        super(cause);
    }
}
