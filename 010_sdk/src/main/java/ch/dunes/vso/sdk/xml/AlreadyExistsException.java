package ch.dunes.vso.sdk.xml;

/**
 * Raised when an element (session, module, finder) is registered a second time.
 */
public class AlreadyExistsException extends Exception {
    /**
     * This is fixed so serialized exceptions stay compatible. The exception carries a message but
     * no cause.
     */
    private static final long serialVersionUID = 1L;

    public AlreadyExistsException(String message) {
        super(message);
    }
}
