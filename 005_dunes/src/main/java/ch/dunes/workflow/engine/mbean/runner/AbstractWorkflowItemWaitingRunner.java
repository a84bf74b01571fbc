package ch.dunes.workflow.engine.mbean.runner;

/**
 * TODO
 */
public class AbstractWorkflowItemWaitingRunner {
}
