package ch.dunes.crypto;

/**
 * A key store operation failed.
 */
public class KeyStoreManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyStoreManagerException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its stack trace stays attached.
     */
    public KeyStoreManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
