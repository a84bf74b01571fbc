package com.vmware.o11n.messaging.policy.log;

import java.util.List;

import ch.dunes.log.ScriptingExecutionLog;

/**
 * Sends the log lines of policy scripts to their listeners.
 */
public interface IPolicyLogPublisher {

    /**
     * One call hands over one batch of log lines.
     */
    void publishPolicyLogs(List<ScriptingExecutionLog> logs);
}
