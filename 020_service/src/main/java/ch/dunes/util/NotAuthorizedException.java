package ch.dunes.util;

/**
 * The calling user lacks the rights for the requested operation.
 */
public class NotAuthorizedException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    /**
     * These constructors only pass on to DunesServerException. This type adds no state of its own.
     */
    public NotAuthorizedException() {
        super();
    }

    public NotAuthorizedException(String message) {
        super(message);
    }

    public NotAuthorizedException(Throwable cause) {
        super(cause);
    }

    public NotAuthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
