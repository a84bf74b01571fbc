package ch.dunes.vso.sdk.api;

/**
 * Raised when a plug-in licence is missing or refused.
 */
public class PluginLicenseException extends Exception {
    /**
     * This exception is checked, so callers of createPluginFactory and installLicenses must handle
     * it.
     */
    private static final long serialVersionUID = 1L;

    public PluginLicenseException(String message) {
        super(message);
    }
}
