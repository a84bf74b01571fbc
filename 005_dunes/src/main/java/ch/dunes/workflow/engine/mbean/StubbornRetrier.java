/*
 * Calls a task repeatedly until it succeeds, pausing a fixed time after each failure.
 */
package ch.dunes.workflow.engine.mbean;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for retrying executions of methods that fail from time to time.
 */
public final class StubbornRetrier {

    private static Logger log = LoggerFactory.getLogger(StubbornRetrier.class.getName());

    private StubbornRetrier() {

    }

    /**
     * With times 3 and retryTimeout 500, two failures followed by success sleep 500 ms twice and
     * log "Retry 3/3 succeeded". A pause also follows the last failure before the final exception
     * is thrown. If times is zero or less, the task is never called and the exception has no
     * cause. Only Exception is caught, so an Error leaves at once.
     */
    public static <T> T retryAtAllCosts(int times, long retryTimeout, Callable<T> callable) {
        Throwable lastException = null;

        for (int i = 0; i < times; i++) {
            try {
                T res = callable.call();
                if (i > 0) {
                    String msg = String.format("Retry %d/%d succeeded", (i + 1), times);
                    log.warn(msg);
                }
                return res;
            } catch (Exception e) {
                lastException = e;
                String msg = String.format("Retry %d/%d failed because of: %s", (i + 1), times, e.getMessage());
                log.warn(msg);
                log.trace(msg, e);
                // An interrupted pause stops the retries with an exception that carries no cause.
                if (!sleep(retryTimeout)) {
                    throw new RuntimeException(String.format("Retrying interrupted after attempt %d/%d", (i + 1), times));
                }
            }
        }

        throw new RuntimeException("Cannot succeed after " + times + " retries.", lastException);
    }

    private static boolean sleep(long timoutMillis) {
        try {
            Thread.sleep(timoutMillis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
