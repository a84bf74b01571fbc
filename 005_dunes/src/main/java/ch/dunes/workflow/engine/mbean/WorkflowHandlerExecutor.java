package ch.dunes.workflow.engine.mbean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ch.dunes.workflow.engine.mbean.helper.WorkflowHandler;

/**
 * The thread pool running workflow handlers. Its size is read from the system property
 * "com.vmware.vco.engine.executor.threads" (default 200); handlers beyond it wait in a queue.
 */
public class WorkflowHandlerExecutor {

    public static final String THREADS_PROPERTY = "com.vmware.vco.engine.executor.threads";
    public static final int DEFAULT_THREADS = 200;

    private final ThreadPoolExecutor executor;

    public WorkflowHandlerExecutor() {
        // Integer.getInteger falls back to 200 when the property is missing or is not a number.
        this(Integer.getInteger(THREADS_PROPERTY, DEFAULT_THREADS).intValue());
    }

    public WorkflowHandlerExecutor(int threads) {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are equal and the queue is unbounded, so at most "threads"
        // handlers run at once and the rest wait. A size below 1 throws IllegalArgumentException.
        executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "WorkflowExecutor-" + count.incrementAndGet());
                        // Daemon threads do not keep the JVM alive at shutdown.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Idle threads end after 60 seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the handler for running.
     *
     * @throws java.util.concurrent.RejectedExecutionException when the pool is shut down
     */
    public void executeWorkflowHandler(WorkflowHandler handler) {
        executor.execute(handler);
    }

    /** The number of handlers running now. */
    public int getExecutorThreadCount() {
        return executor.getActiveCount();
    }

    /** The number of handlers waiting for a thread. */
    public int getExecutorQueueSize() {
        return executor.getQueue().size();
    }

    public void shutdownNow() {
        executor.shutdownNow();
    }
}
