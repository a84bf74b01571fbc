package com.vmware.o11n.security.auth;

/**
 * Thrown when an authentication provider refuses a user or a session's token.
 */
public class AuthenticationException extends RuntimeException {

    /**
     * Unchecked, and a separate class from Spring Security's AuthenticationException of the same
     * simple name.
     */
    private static final long serialVersionUID = 1948317346210098723L;

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
