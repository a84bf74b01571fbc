package ch.dunes.vso.web;

/**
 * Raised when the server factory of a web user or of the web application can not be obtained.
 */
public class FactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public FactoryException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
