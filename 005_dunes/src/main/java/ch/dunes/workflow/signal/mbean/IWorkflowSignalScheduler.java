package ch.dunes.workflow.signal.mbean;

import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.workflow.signal.userinteraction.UserInteraction;

/**
 * Keeps the signals waiting runs wait for (timers, plug-in watchers, user interactions) and
 * resumes a run when its signal arrives.
 */
public interface IWorkflowSignalScheduler {

    /** Resumes the run at the given time (milliseconds since the epoch). */
    void addTimer(String workflowTokenId, long time);

    /** Called by a timer when its time has come. */
    void timerExpired(String workflowTokenId);

    /** Resumes the run (the watcher id) when the plug-in trigger fires. */
    void addWatcher(PluginWatcher watcher);

    /**
     * The run waits until userInteractionAnswered resumes it, or until userInteractionHasTimeout
     * resumes it into failure.
     */
    void addUserInteraction(String tenantId, String principal, UserInteraction userInteraction);

    /** Takes back an interaction already stored (after a restart). */
    void resumeUserInteraction(String tenantId, String principal, UserInteraction userInteraction);

    void userInteractionAnswered(String workflowTokenId);

    /**
     * The run is resumed, but with the in-the-past type, so it fails instead of going on.
     */
    void userInteractionHasTimeout(String workflowTokenId);

    void removeTimer(String workflowTokenId);

    /**
     * Watchers are keyed by watcher id, and that id is passed here as the token id of the waiting
     * run.
     */
    void removeWatcher(String workflowTokenId);

    void removeUserInteraction(String workflowTokenId);

    /** Removes whatever signal the run waits for. */
    void removeAnySignal(String workflowTokenId);
}
