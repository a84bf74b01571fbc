package ch.dunes.workflow.signal.mbean.store;

import java.util.List;

import ch.dunes.workflow.signal.timer.SchedulableTimer;

/**
 * Keeps the pending timers of waiting runs across restarts.
 */
public interface ITimersStore {

    /**
     * The timer is stored with the token id of its run.
     */
    void addTimerToArchive(SchedulableTimer timer);

    /**
     * Takes the run's token id, the same id the stored timer carries.
     */
    void removeTimerFromArchive(String wfTokenId);

    List<SchedulableTimer> getAllArchivedTimers();

    /** Reads the stored timers back. */
    void restoreTimers();
}
