package ch.dunes.mbean.util.scheduler;

/**
 * Work run by a {@link RunnableScheduler} at its next run time.
 */
public abstract class SchedulableRunnable implements Runnable {

    /**
     * Volatile because callers set it and the timer thread reads it. It is 0 by default, which is
     * always due.
     */
    private volatile long nextRun;

    /**
     * The time (milliseconds since 1970) of the next run.
     */
    public long getNextRun() {
        return nextRun;
    }

    public void setNextRun(long nextRun) {
        this.nextRun = nextRun;
    }

    @Override
    public void run() {
        // An exception from doRun is not caught here.
        doRun();
    }

    /**
     * The work itself.
     */
    public abstract void doRun();
}
