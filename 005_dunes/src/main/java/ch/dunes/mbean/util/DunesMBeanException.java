package ch.dunes.mbean.util;

/**
 * Raised by the server services (policies, LDAP lookups) when an operation fails.
 */
public class DunesMBeanException extends Exception {

    private static final long serialVersionUID = 1L;

    public DunesMBeanException() {
        super();
    }

    public DunesMBeanException(String message) {
        super(message);
    }

    /**
     * Keeping the cause lets its stack trace show the underlying failure.
     */
    public DunesMBeanException(String message, Throwable cause) {
        super(message, cause);
    }
}
