package ch.dunes.util;

import java.util.Random;

/**
 * Thread helpers.
 */
public final class ThreadHelper {

    private static final Random RANDOM = new Random();

    private ThreadHelper() {
    }

    /**
     * Sleeps a random time between 0 and maxMillis milliseconds.
     */
    public static void randomSleep(long maxMillis) throws InterruptedException {
        if (maxMillis <= 0) {
            return;
        }
        long time;
        // The Random is shared by all threads, and the lock makes draws one at a time. The result
        // runs from 0 up to, but not including, maxMillis.
        synchronized (RANDOM) {
            time = (long) (RANDOM.nextDouble() * maxMillis);
        }
        Thread.sleep(time);
    }
}
