package ch.dunes.model.ar;

/**
 * Raised when the user lacks the rights for an operation on an object.
 */
public class AccessRightsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so permission failures pass through callers that do not declare them.
     */
    public AccessRightsException(String message) {
        super(message);
    }

    public AccessRightsException(String message, Throwable cause) {
        super(message, cause);
    }
}
