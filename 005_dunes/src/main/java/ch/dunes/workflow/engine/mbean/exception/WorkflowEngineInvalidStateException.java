package ch.dunes.workflow.engine.mbean.exception;

/**
 * Raised when the workflow engine is asked to work while it is not started or being stopped.
 */
public class WorkflowEngineInvalidStateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public WorkflowEngineInvalidStateException(String message) {
        super(message);
    }
}
