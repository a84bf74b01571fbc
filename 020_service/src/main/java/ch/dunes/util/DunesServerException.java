package ch.dunes.util;

/**
 * Checked exception of the server: an error message with an optional numeric error code.
 */
public class DunesServerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless a constructor taking a code or setErrorCode sets it.
     */
    private long errorCode;

    public DunesServerException() {
        super();
    }

    public DunesServerException(String message) {
        super(message);
    }

    public DunesServerException(Throwable cause) {
        super(cause);
    }

    public DunesServerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Only these two constructors set a code; the others leave it 0.
     */
    public DunesServerException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DunesServerException(long errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }
}
