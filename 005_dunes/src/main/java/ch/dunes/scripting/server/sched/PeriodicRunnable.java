package ch.dunes.scripting.server.sched;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs {@link #execute()} on its own thread every {@link #getSleepTime()} milliseconds between
 * {@link #start()} and {@link #stop()}.
 */
public abstract class PeriodicRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(PeriodicRunnable.class);

    private volatile boolean running;
    private volatile Thread thread;

    /**
     * One period of work.
     */
    protected abstract void execute();

    /**
     * Milliseconds between two runs.
     */
    protected abstract int getSleepTime();

    /**
     * The name of the thread.
     */
    protected abstract String getName();

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this, getName());
        // Daemon, so a running task does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            // Wakes the thread from its sleep. Clearing the field ends its loop even when the
            // thread is inside execute().
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The thread check ends an old thread after stop() and start() have made a new one.
        while (running && thread == Thread.currentThread()) {
            try {
                execute();
            } catch (RuntimeException e) {
                logger.error("Error in periodic task '" + getName() + "'", e);
            }
            try {
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                // While the task is still running, an interrupt only cuts this sleep short.
                if (!running) {
                    return;
                }
            }
        }
    }
}
