package ch.dunes.locking;

/**
 * A lock could not be taken or released.
 */
public class LockingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Message only: no cause can be attached.
     */
    public LockingException(String message) {
        super(message);
    }
}
