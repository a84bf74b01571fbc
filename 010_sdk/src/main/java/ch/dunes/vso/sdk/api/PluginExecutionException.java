package ch.dunes.vso.sdk.api;

/**
 * Raised by a plug-in factory when a plug-in command fails.
 */
public class PluginExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    public PluginExecutionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public PluginExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
