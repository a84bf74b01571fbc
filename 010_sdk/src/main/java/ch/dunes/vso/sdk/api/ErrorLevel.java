package ch.dunes.vso.sdk.api;

import java.io.Serializable;

/**
 * Severity of a message a plug-in sends to the clients of a session.
 */
public class ErrorLevel implements Serializable {
    /**
     * Every level is created here with a fixed severity, and the constructor is private.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Severity rises from INFO 0 to WARNING 1 to ERROR 2. toString gives the lower-case name.
     */
    public static final ErrorLevel INFO = new ErrorLevel(0, "info");
    public static final ErrorLevel WARNING = new ErrorLevel(1, "warning");
    public static final ErrorLevel ERROR = new ErrorLevel(2, "error");

    private final int severity;
    private final String name;

    private ErrorLevel(int severity, String name) {
        this.severity = severity;
        this.name = name;
    }

    public int getSeverity() {
        return severity;
    }

    public String toString() {
        return name;
    }
}
