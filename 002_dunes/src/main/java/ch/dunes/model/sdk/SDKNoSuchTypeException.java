package ch.dunes.model.sdk;

/**
 * Raised when no plug-in declares the requested type.
 */
public class SDKNoSuchTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDKNoSuchTypeException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is kept.
     */
    public SDKNoSuchTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
