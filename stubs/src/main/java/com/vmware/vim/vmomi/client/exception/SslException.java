// Stand-in for the SOAP client exception SslException.
package com.vmware.vim.vmomi.client.exception;

/**
 * The TLS handshake with the server failed.
 */
public class SslException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SslException(String message) {
        super(message);
    }

    public SslException(String message, Throwable cause) {
        super(message, cause);
    }

    public SslException(Throwable cause) {
        super(cause);
    }
}
