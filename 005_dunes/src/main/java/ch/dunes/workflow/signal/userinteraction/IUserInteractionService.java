package ch.dunes.workflow.signal.userinteraction;

/**
 * Keeps the user interactions of waiting runs, signals their answers and their timeouts.
 */
public interface IUserInteractionService {

    void start() throws Exception;

    void stop();

    void addUserInteraction(String tenantId, String principal, UserInteraction userInteraction);

    void resumeUserInteraction(String tenantId, String principal, UserInteraction userInteraction);

    /**
     * Looks up the interaction by the run's token id alone, not by tenant or principal.
     */
    boolean removeUserInteraction(String wfTokenId);
}
