// Stand-in for the SOAP client exception ClientHaltException.
package com.vmware.vim.vmomi.client.exception;

/**
 * The client was shut down while a call was running.
 */
public class ClientHaltException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ClientHaltException(String message) {
        super(message);
    }

    public ClientHaltException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClientHaltException(Throwable cause) {
        super(cause);
    }
}
