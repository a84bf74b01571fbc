package ch.dunes.vso.sdk.install;

/**
 * Raised when a plug-in installation action fails.
 */
public class InstallationException extends Exception {
    /**
     * This is fixed so serialized exceptions stay readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    public InstallationException(String message) {
        super(message);
    }

    public InstallationException(String message, Throwable cause) {
        super(message, cause);
    }
}
