package ch.dunes.mbean.util.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs each added item at its next run time, at most maxSize at once, in threads of the given
 * priority. An item runs once; to run it again it is added again with a new time.
 */
public class RunnableScheduler<T extends SchedulableRunnable> {

    private static final Logger log = LoggerFactory.getLogger(RunnableScheduler.class);

    private final int maxSize;
    private final int priority;
    private final List<T> waiting = new ArrayList<T>();
    private ExecutorService executor;
    private Thread timer;
    private volatile boolean running;

    public RunnableScheduler(int maxSize, int priority) {
        // A size of zero or less becomes one worker.
        this.maxSize = maxSize > 0 ? maxSize : 1;
        this.priority = priority;
    }

    /**
     * Schedules the item for its next run time.
     */
    public void add(T item) {
        synchronized (waiting) {
            // Items added before start wait here until the timer thread runs.
            waiting.add(item);
            waiting.notifyAll();
        }
    }

    /**
     * Removes the item if it has not started yet.
     */
    public void remove(T item) {
        synchronized (waiting) {
            // Matches by equals. An item already taken out as due is no longer in the list.
            waiting.remove(item);
            waiting.notifyAll();
        }
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        final AtomicInteger count = new AtomicInteger();
        // A fixed pool of maxSize threads with an unbounded queue, so extra due items queue rather
        // than being refused. The executor is written before timer.start, so the timer thread sees
        // it.
        executor = new ThreadPoolExecutor(maxSize, maxSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "RunnableScheduler-worker-" + count.incrementAndGet());
                        // The priority must lie within Thread.MIN_PRIORITY and
                        // Thread.MAX_PRIORITY, or creating a worker throws
                        // IllegalArgumentException.
                        t.setPriority(priority);
                        t.setDaemon(true);
                        return t;
                    }
                });
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "RunnableScheduler-timer");
        timer.setDaemon(true);
        timer.start();
    }

    public synchronized void stop() {
        running = false;
        // Wakes the timer so it sees running false and ends. Items not yet due are dropped.
        synchronized (waiting) {
            waiting.clear();
            waiting.notifyAll();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    private void loop() {
        while (running) {
            List<T> due = new ArrayList<T>();
            synchronized (waiting) {
                long now = System.currentTimeMillis();
                long next = Long.MAX_VALUE;
                for (T item : waiting) {
                    if (item.getNextRun() <= now) {
                        due.add(item);
                    } else if (item.getNextRun() < next) {
                        next = item.getNextRun();
                    }
                }
                // Due items leave the list under the lock but are handed over outside it, so add
                // and remove never wait on the executor.
                waiting.removeAll(due);
                if (due.isEmpty()) {
                    try {
                        // With nothing waiting it sleeps a minute; otherwise it waits until the
                        // earliest run, at least 1 ms because wait(0) would never time out.
                        // Example: next 1500, now 1000 gives 500 ms. add and remove wake it early.
                        long wait = next == Long.MAX_VALUE ? 60000L : Math.max(1L, next - now);
                        waiting.wait(wait);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    continue;
                }
            }
            for (T item : due) {
                try {
                    // After stop the executor rejects new work. That RuntimeException is logged
                    // and the item is dropped.
                    executor.execute(item);
                } catch (RuntimeException e) {
                    log.warn("Unable to start a scheduled item", e);
                }
            }
        }
    }
}
