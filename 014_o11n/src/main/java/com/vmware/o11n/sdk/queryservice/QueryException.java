package com.vmware.o11n.sdk.queryservice;

/**
 * Signals that a query is malformed or cannot be run.
 */
public class QueryException extends Exception {
    private static final long serialVersionUID = 1L;

    public QueryException(String message) {
        super(message);
    }

    /**
     * With only a cause, Throwable takes the message from the cause's toString.
     */
    public QueryException(Throwable throwable) {
        super(throwable);
    }

    public QueryException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
