package ch.dunes.workflow.signal.userinteraction;

/**
 * TODO
 */
public class RemoteUserInteractionRegistry {
}
