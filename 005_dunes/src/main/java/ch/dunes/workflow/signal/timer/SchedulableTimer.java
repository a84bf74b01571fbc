package ch.dunes.workflow.signal.timer;

import java.util.TimerTask;

import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

/**
 * The timer of a run waiting until a date: when it runs it tells the signal scheduler.
 */
public class SchedulableTimer extends TimerTask {

    private final String wfTokenId;
    private final long nextRun;
    private final IWorkflowSignalScheduler signalScheduler;

    public SchedulableTimer(String wfTokenId, long nextRun, IWorkflowSignalScheduler signalScheduler) {
        this.wfTokenId = wfTokenId;
        this.nextRun = nextRun;
        this.signalScheduler = signalScheduler;
    }

    public String getWfTokenId() {
        return wfTokenId;
    }

    /** When the timer fires, in milliseconds since the epoch. */
    public long getNextRun() {
        return nextRun;
    }

    /**
     * When scheduled on a java.util.Timer, this runs on that Timer's single thread. An exception
     * thrown here ends the thread and cancels that Timer's other tasks.
     */
    @Override
    public void run() {
        signalScheduler.timerExpired(wfTokenId);
    }
}
