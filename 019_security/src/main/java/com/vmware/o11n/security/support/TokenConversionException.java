package com.vmware.o11n.security.support;

/**
 * Thrown when a token cannot be turned into XML or read back from XML.
 */
public class TokenConversionException extends RuntimeException {

    private static final long serialVersionUID = -2201843394755203946L;

    public TokenConversionException(String message) {
        super(message);
    }

    public TokenConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
