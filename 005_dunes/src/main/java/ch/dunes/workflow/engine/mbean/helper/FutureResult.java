package ch.dunes.workflow.engine.mbean.helper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value set once by one thread and awaited by others.
 */
public class FutureResult<T> {

    private T value;
    private Throwable failure;
    private boolean done;

    public synchronized void set(T value) {
        this.value = value;
        this.done = true;
        notifyAll();
    }

    public synchronized void setException(Throwable failure) {
        this.failure = failure;
        this.done = true;
        notifyAll();
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return result();
    }

    /**
     * Example: a timeout of 2 seconds gives a deadline 2000 ms ahead, and each wakeup waits only
     * the time left. A timeout of zero or less throws at once unless the result is already done.
     */
    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!done) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        return result();
    }

    private T result() throws ExecutionException {
        // A failure wins over a value when both were set.
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }
}
