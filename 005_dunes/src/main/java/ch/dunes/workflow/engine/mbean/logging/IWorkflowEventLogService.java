package ch.dunes.workflow.engine.mbean.logging;

/**
 * An outside event log that receives the events of workflow runs (severity 0 info, 1 warning,
 * 2 error).
 */
public interface IWorkflowEventLogService {

    /**
     * The severity comes from WorkflowEngineLogAction. WorkflowHandler catches and logs a
     * RuntimeException thrown here, so it does not stop the server log write.
     */
    void insertWorkflowExecutionEvent(int severity, String description, String tokenId, String tenantId, String userName);
}
