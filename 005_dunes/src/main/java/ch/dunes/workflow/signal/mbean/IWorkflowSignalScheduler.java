package ch.dunes.workflow.signal.mbean;

/**
 * TODO
 */
public interface IWorkflowSignalScheduler {
}
