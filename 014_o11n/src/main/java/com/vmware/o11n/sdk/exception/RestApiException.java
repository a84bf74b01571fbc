package com.vmware.o11n.sdk.exception;

/**
 * Base of the errors the REST API reports to its clients; mapped to HTTP 400 unless a subclass says otherwise.
 */
public class RestApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so services can throw it without declaring it.
     */
    public RestApiException() {
        super();
    }

    public RestApiException(String message) {
        super(message);
    }

    public RestApiException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message is the cause's toString().
     */
    public RestApiException(Throwable cause) {
        super(cause);
    }
}
