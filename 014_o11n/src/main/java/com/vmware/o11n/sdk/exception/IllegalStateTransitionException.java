package com.vmware.o11n.sdk.exception;

/**
 * The requested change is not allowed in the current state of the resource; maps to HTTP 409.
 */
public class IllegalStateTransitionException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    /**
     * This extends IllegalStateException, not RestApiException, so catch blocks for
     * RestApiException do not catch it.
     */
    public IllegalStateTransitionException() {
        super();
    }

    public IllegalStateTransitionException(String message) {
        super(message);
    }

    public IllegalStateTransitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
