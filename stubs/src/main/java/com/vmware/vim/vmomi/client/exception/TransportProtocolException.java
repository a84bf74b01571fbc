// Stand-in for the SOAP client exception TransportProtocolException.
package com.vmware.vim.vmomi.client.exception;

/**
 * The HTTP exchange with the server failed.
 */
public class TransportProtocolException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TransportProtocolException(String message) {
        super(message);
    }

    public TransportProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransportProtocolException(Throwable cause) {
        super(cause);
    }
}
