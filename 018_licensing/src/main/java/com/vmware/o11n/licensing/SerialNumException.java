package com.vmware.o11n.licensing;

/**
 * Unchecked form of the licensing library's serial number error.
 */
public class SerialNumException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SerialNumException(String message) {
        super(message);
    }

    public SerialNumException(String message, Throwable cause) {
        super(message, cause);
    }
}
