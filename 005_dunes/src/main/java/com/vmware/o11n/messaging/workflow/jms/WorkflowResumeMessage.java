package com.vmware.o11n.messaging.workflow.jms;

import java.io.Serializable;

/**
 * A request to resume (or fail) a run that waits for a signal. The signal type says which signal
 * arrived: 310 timer, 311 plug-in watcher, 312 user interaction.
 */
public class WorkflowResumeMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These numbers travel inside serialized messages. Sender and receiver must agree on them.
     */
    public static final int SIGNAL_TIMER = 310;
    public static final int SIGNAL_WATCHER = 311;
    public static final int SIGNAL_USER_INTERACTION = 312;

    private final String wfTokenId;
    private final int messageType;
    /**
     * The constructor doesn't check it against the SIGNAL_ constants.
     */
    private final int signalType;

    public WorkflowResumeMessage(String wfTokenId, int messageType, int signalType) {
        this.wfTokenId = wfTokenId;
        this.messageType = messageType;
        this.signalType = signalType;
    }

    public String getWfTokenId() {
        return wfTokenId;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getSignalType() {
        return signalType;
    }
}
