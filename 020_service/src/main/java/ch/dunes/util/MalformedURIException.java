package ch.dunes.util;

/**
 * A text is not a valid object URI.
 */
public class MalformedURIException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, through DunesServerException. These constructors leave the error code at 0.
     */
    public MalformedURIException() {
        super();
    }

    public MalformedURIException(String message) {
        super(message);
    }

    public MalformedURIException(Throwable cause) {
        super(cause);
    }

    public MalformedURIException(String message, Throwable cause) {
        super(message, cause);
    }
}
