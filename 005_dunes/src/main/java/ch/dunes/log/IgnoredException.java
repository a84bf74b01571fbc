package ch.dunes.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marks exceptions that are caught and deliberately not acted upon: they are only traced, so that
 * they can still be seen with debug logging on.
 */
public class IgnoredException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(IgnoredException.class);

    public IgnoredException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Nothing is logged unless debug is on.
     */
    public static void ignore(Throwable ex) {
        // The guard avoids building the message text when debug logging is off.
        if (log.isDebugEnabled()) {
            // The exception is passed as the last argument, so its stack trace is logged too.
            log.debug("Ignored exception : " + ex, ex);
        }
    }

    public static void ignore(String message, Throwable ex) {
        if (log.isDebugEnabled()) {
            log.debug("Ignored exception (" + message + ") : " + ex, ex);
        }
    }

    public static void ignore(String message) {
        if (log.isDebugEnabled()) {
            log.debug("Ignored : " + message);
        }
    }
}
