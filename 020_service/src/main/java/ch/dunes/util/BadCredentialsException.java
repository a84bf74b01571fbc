package ch.dunes.util;

/**
 * The given user name and password (or token) were refused.
 */
public class BadCredentialsException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, through DunesServerException. None of these constructors sets an error code, so it
     * stays 0.
     */
    public BadCredentialsException() {
        super();
    }

    public BadCredentialsException(String message) {
        super(message);
    }

    public BadCredentialsException(Throwable cause) {
        super(cause);
    }

    public BadCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
