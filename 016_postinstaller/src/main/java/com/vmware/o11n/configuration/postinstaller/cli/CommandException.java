package com.vmware.o11n.configuration.postinstaller.cli;

/**
 * Thrown when a command-line command fails.
 */
public class CommandException extends RuntimeException {

    private static final long serialVersionUID = 5406715220958826341L;

    public CommandException(String message) {
        super(message);
    }

    public CommandException(Throwable cause) {
        // Takes the cause's message as its own so it shows directly in the failure log.
        super(cause.getMessage(), cause);
    }
}
