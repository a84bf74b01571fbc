package ch.dunes.model.workflow;

/**
 * TODO
 */
public interface IWorkflowFactory {
}
