package ch.dunes.log;

import java.io.Serializable;

/**
 * A log line written by a policy script: its owner (the policy), time, severity and text. Sent in
 * batches to the log listeners.
 */
public class ScriptingExecutionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final; a log line cannot change after it is built.
     */
    private final String ownerId;
    private final long time;
    private final int severity;
    private final String message;

    public ScriptingExecutionLog(String ownerId, long time, int severity, String message) {
        this.ownerId = ownerId;
        this.time = time;
        this.severity = severity;
        this.message = message;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public long getTime() {
        return time;
    }

    public int getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, owner "p1", time 1000, severity 2 and text "done" give "p1 [1000] (2)
        // done".
        return ownerId + " [" + time + "] (" + severity + ") " + message;
    }
}
