package ch.dunes.workflow.engine.mbean.logging;

/**
 * TODO
 */
public enum WorkflowEngineLogAction {
}
