package ch.dunes.reflection;

/**
 * Raised when a step of a reflection expression meets a null value before its end.
 */
public class ReflectorNullException extends ReflectorException {
    private static final long serialVersionUID = 1L;

    /**
     * A separate type so callers can tell a null step from other failures.
     */
    public ReflectorNullException(String message) {
        super(message);
    }
}
