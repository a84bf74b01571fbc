package ch.dunes.model.sdk;

/**
 * Raised when a plug-in refuses to work because its licence is missing or not valid.
 */
public class SDKModuleLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDKModuleLicenseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so the licence check's stack trace is kept.
     */
    public SDKModuleLicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
