package ch.dunes.vso.sdk.api;

/**
 * Raised by plug-in scripting objects when an operation fails; its message is shown to the script.
 */
public class PluginOperationException extends RuntimeException {
    /**
     * This exception is unchecked, so scripting methods can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public PluginOperationException(String message) {
        super(message);
    }

    public PluginOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
