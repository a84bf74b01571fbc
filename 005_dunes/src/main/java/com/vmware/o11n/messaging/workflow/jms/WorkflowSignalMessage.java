package com.vmware.o11n.messaging.workflow.jms;

import java.io.Serializable;

/**
 * A signal for a waiting run, sent to every server node.
 */
public abstract class WorkflowSignalMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String workflowTokenId;

    /**
     * Abstract with a protected constructor, so only the concrete signal types below are sent.
     */
    protected WorkflowSignalMessage(String workflowTokenId) {
        this.workflowTokenId = workflowTokenId;
    }

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    /**
     * The signal that a user interaction of the run was answered.
     */
    public static WorkflowInputAnsweredSignalMessage inputAnsweredMessage(String workflowTokenId, String workflowInputId) {
        return new WorkflowInputAnsweredSignalMessage(workflowTokenId, workflowInputId);
    }

    /**
     * A user interaction of the run was answered.
     */
    public static class WorkflowInputAnsweredSignalMessage extends WorkflowSignalMessage {

        /**
         * Each class in the chain has its own serialVersionUID. Both must stay the same for sent
         * signals to be read.
         */
        private static final long serialVersionUID = 1L;

        private final String workflowInputId;

        public WorkflowInputAnsweredSignalMessage(String workflowTokenId, String workflowInputId) {
            super(workflowTokenId);
            this.workflowInputId = workflowInputId;
        }

        public String getWorkflowInputId() {
            return workflowInputId;
        }
    }
}
