package ch.dunes.workflow.signal.userinteraction;

/**
 * Publishes new user interactions to an outside work list.
 */
public interface RemoteUserInteractionRegistry {

    /**
     * The tenant and principal say whose work list gets the interaction.
     */
    void registerNewUserInteraction(String tenantId, String principal, UserInteraction userInteraction);
}
