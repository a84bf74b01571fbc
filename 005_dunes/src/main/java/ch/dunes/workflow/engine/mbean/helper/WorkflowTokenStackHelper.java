package ch.dunes.workflow.engine.mbean.helper;

/**
 * TODO
 */
public class WorkflowTokenStackHelper {
}
