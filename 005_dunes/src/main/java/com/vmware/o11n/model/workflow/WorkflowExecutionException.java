package com.vmware.o11n.model.workflow;

/**
 * TODO
 */
public class WorkflowExecutionException extends Exception {

    private static final long serialVersionUID = 1L;
}
