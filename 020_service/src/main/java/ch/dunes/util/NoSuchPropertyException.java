package ch.dunes.util;

/**
 * A property asked for by name does not exist.
 */
public class NoSuchPropertyException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public NoSuchPropertyException() {
        super();
    }

    public NoSuchPropertyException(String message) {
        super(message);
    }
}
