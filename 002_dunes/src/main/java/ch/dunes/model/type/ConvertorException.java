package ch.dunes.model.type;

/**
 * Raised when a value can not be converted between its string form and its object form.
 */
public class ConvertorException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller of a convertor must handle or declare a failed conversion.
     */
    public ConvertorException() {
        super();
    }

    public ConvertorException(String message) {
        super(message);
    }

    public ConvertorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConvertorException(Throwable cause) {
        super(cause);
    }
}
