package ch.dunes.model.workflow;

/**
 * TODO
 */
public class WorkflowInput {
}
