package com.vmware.o11n.model.workflow;

/**
 * Raised when an item of a workflow cannot be run.
 */
public class WorkflowExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkflowExecutionException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the original failure stays in the stack trace.
     */
    public WorkflowExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
