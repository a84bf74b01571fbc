package ch.dunes.model.sdk;

/**
 * Raised when a plug-in finder fails to find or query objects.
 */
public class SDKFinderException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDKFinderException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is kept.
     */
    public SDKFinderException(String message, Throwable cause) {
        super(message, cause);
    }
}
