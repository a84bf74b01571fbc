package ch.dunes.util;

/**
 * The server mode or licence check failed.
 */
public class ServerModeCheckerException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    public ServerModeCheckerException() {
        super();
    }

    public ServerModeCheckerException(String message) {
        super(message);
    }

    public ServerModeCheckerException(Throwable cause) {
        super(cause);
    }

    public ServerModeCheckerException(String message, Throwable cause) {
        super(message, cause);
    }
}
