package ch.dunes.vso.web;

/**
 * Raised when a web view login is refused.
 */
public class LoginDeniedException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoginDeniedException() {
        super("Login denied");
    }

    public LoginDeniedException(Throwable cause) {
        // The cause's message is added to the text, so cause must not be null.
        super("Login denied : " + cause.getMessage(), cause);
    }
}
