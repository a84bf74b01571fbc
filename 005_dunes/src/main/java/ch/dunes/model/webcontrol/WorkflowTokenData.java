package ch.dunes.model.webcontrol;

/**
 * TODO
 */
public class WorkflowTokenData {
}
