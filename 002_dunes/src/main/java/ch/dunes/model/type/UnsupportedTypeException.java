package ch.dunes.model.type;

/**
 * Raised when no convertor is known for a type name.
 */
public class UnsupportedTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The type is kept apart from the message so callers can name it in their own text.
     */
    private final String type;

    public UnsupportedTypeException(String type) {
        super("Unsupported type : " + type);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
