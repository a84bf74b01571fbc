package ch.dunes.vso.configuration.web.commons;

/**
 * An exception that is thrown whenever the InstallPath cannot be found.
 */
public class InstallPathException extends Exception {

    private static final long serialVersionUID = 1;

    public InstallPathException(String message) {
        super(message);
    }

    public InstallPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
