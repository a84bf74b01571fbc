package ch.dunes.model.sdk;

/**
 * Raised when a plug-in fails to run a command.
 */
public class SDKModuleExecuteCommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDKModuleExecuteCommandException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is kept.
     */
    public SDKModuleExecuteCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
