package com.vmware.o11n.sdk.queryservice;

/**
 * Signals that an icon could not be fetched.
 */
public class QueryIconException extends QueryException {

    /**
     * Serialized form adds no fields to its parent.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Creates a new {@code QueryIconException} with the given message and Throwable causing the exception.
     * 
     * @param message description of the error
     * @param cause the Throwable causing the exception.
     */
    public QueryIconException(String message, Throwable cause) {
        super(message, cause);
    }
    /**
     * Creates a new {@code QueryIconException} with the given message.
     * @param message description of the error
     */
    public QueryIconException(String message) {
        super(message);
    }
    /**
     * Creates a new {@code QueryIconException} with the given Throwable causing the exception.
     * @param cause the Throwable causing the exception.
     */
    public QueryIconException(Throwable cause) {
        super(cause);
    }

}
