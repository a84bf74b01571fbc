package ch.dunes.model.presentation;

/**
 * Raised when the value of a presentation qualifier can not be computed or converted.
 */
public class ValueConvertionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValueConvertionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause so its stack trace travels with the message.
     */
    public ValueConvertionException(String message, Throwable cause) {
        super(message, cause);
    }
}
