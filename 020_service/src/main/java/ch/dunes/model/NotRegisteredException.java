package ch.dunes.model;

/**
 * The object is not registered in the factory.
 */
public class NotRegisteredException extends Exception {

    /**
     * Checked, so callers must catch or declare it.
     */
    private static final long serialVersionUID = 1L;

    public NotRegisteredException() {
        super();
    }

    public NotRegisteredException(String message) {
        super(message);
    }
}
