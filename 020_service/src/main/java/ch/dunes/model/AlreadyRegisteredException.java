package ch.dunes.model;

/**
 * An object with the same id is already registered in the factory.
 */
public class AlreadyRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every register call must handle a refusal.
     */
    public AlreadyRegisteredException() {
        super();
    }

    public AlreadyRegisteredException(String message) {
        super(message);
    }
}
