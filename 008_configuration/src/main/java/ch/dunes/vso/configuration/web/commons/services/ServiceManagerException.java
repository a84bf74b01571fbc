package ch.dunes.vso.configuration.web.commons.services;

/**
 * Thrown when the server's operating-system service cannot be installed, started, stopped or
 * queried.
 */
public class ServiceManagerException extends Exception {

    private static final long serialVersionUID = -4031880541379212867L;

    public ServiceManagerException(String message) {
        super(message);
    }

    /**
     * Use this form to keep the underlying system or process error as the cause.
     */
    public ServiceManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
