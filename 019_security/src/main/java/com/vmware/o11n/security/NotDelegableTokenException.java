package com.vmware.o11n.security;

/**
 * Thrown when a token cannot be delegated to the server.
 */
public class NotDelegableTokenException extends RuntimeException {

    private static final long serialVersionUID = -3618411907421853327L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public NotDelegableTokenException(String message) {
        super(message);
    }
}
