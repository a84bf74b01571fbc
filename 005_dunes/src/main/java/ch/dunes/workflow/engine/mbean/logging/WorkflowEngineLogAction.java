package ch.dunes.workflow.engine.mbean.logging;

/**
 * The events of a workflow run that are written to the event log, with their severity (0 info,
 * 1 warning, 2 error) and default short description.
 */
public enum WorkflowEngineLogAction {
    /**
     * Only Failed is an error and only Canceled is a warning. Cancelling is info like the rest,
     * because the run has not stopped yet.
     */
    WorkflowExecutionStarted(0, "Workflow is started"),
    WorkflowExecutionFinished(0, "Workflow is completed"),
    WorkflowExecutionFailed(2, "Workflow has failed"),
    WorkflowExecutionCancelling(0, "Workflow is being canceled"),
    WorkflowExecutionCanceled(1, "Workflow is canceled"),
    WorkflowExecutionPaused(0, "Workflow is paused"),
    WorkflowExecutionResumed(0, "Workflow is resumed"),
    WorkflowExecutionBusinessStatusChanged(0, "Workflow business status changed"),
    UserInteractionAnswered(0, "User interaction answered"),
    WorkflowCredentialsChanged(0, "Workflow credentials changed");

    private final int severity;
    private final String defaultDescription;

    /**
     * Both logs receive the severity unchanged, so new constants must keep to 0, 1 and 2 as
     * IWorkflowEventLogService expects.
     */
    private WorkflowEngineLogAction(int severity, String defaultDescription) {
        this.severity = severity;
        this.defaultDescription = defaultDescription;
    }

    public int getSeverity() {
        return severity;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }
}
