package ch.dunes.model.dunes;

/**
 * Raised when a content cannot be signed or its signature does not verify.
 */
public class ContentSignatureException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentSignatureException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying security error as the cause.
     */
    public ContentSignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
