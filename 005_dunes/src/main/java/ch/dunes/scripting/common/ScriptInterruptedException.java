package ch.dunes.scripting.common;

/**
 * Raised in a script when its thread is interrupted (the run was canceled).
 */
public class ScriptInterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes through script code and callers without being declared.
     */
    public ScriptInterruptedException(String message) {
        super(message);
    }

    public ScriptInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
