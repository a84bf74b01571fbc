package ch.dunes.workflow.signal.userinteraction;

/**
 * TODO
 */
public interface IUserInteractionService {
}
