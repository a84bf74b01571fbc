package ch.dunes.scripting.server.log;

/**
 * Collects the log lines written by policy scripts and sends them in batches.
 */
public interface IPolicyLogCenter {

    /**
     * Severity is as in LogHelper: -1 debug, 0 info, 1 warning, 2 error.
     */
    void generateLogMessage(String ownerId, int severity, String message);
}
