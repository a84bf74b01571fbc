package ch.dunes.reflection;

/**
 * Raised when a reflection expression cannot be compiled or invoked.
 */
public class ReflectorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReflectorException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped compiling or invoking as the cause.
     */
    public ReflectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
