package ch.dunes.workflow.engine.mbean.exception;

/**
 * TODO
 */
public class WorkflowEngineInvalidStateException extends Exception {

    private static final long serialVersionUID = 1L;
}
