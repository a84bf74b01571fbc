package ch.dunes.model.workflow;

/**
 * TODO
 */
public enum TransitionType {
}
