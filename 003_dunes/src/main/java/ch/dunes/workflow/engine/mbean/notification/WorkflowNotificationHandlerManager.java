/*
 * Hands workflow token notifications from calling threads to one background thread, which forwards
 * each to the VcoNotificationHandler, so callers return at once instead of waiting on delivery.
 * Messages are delivered one at a time in the order they were posted, because the pool has one
 * thread and a FIFO queue. After destroy, new posts are ignored and queued ones are dropped.
 */
package ch.dunes.workflow.engine.mbean.notification;

import com.vmware.o11n.service.notification.VcoNotificationHandler;
import com.vmware.o11n.service.support.LoggingUncaughtExceptionHandler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensure a simple queuing between calling threads and the vco notification one, to not block the platform side.
 */
public class WorkflowNotificationHandlerManager implements WorkflowNotificationHandler {

    final static Logger LOGGER = LoggerFactory.getLogger(WorkflowNotificationHandlerManager.class);
    private ThreadPoolExecutor executor;
    private final VcoNotificationHandler vcoNotificationHandler;


    public WorkflowNotificationHandlerManager(VcoNotificationHandler vcoNotificationHandler) {
        this.vcoNotificationHandler = vcoNotificationHandler;
        // Core and maximum size are both 1 and the LinkedBlockingQueue has no capacity bound, so
        // tasks queue up while the pool runs instead of being rejected.
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "Workflow Execution Notification Thread");
                        // If delivery throws, the exception reaches this handler and the pool
                        // starts a fresh thread for the next task.
                        thread.setUncaughtExceptionHandler(new LoggingUncaughtExceptionHandler());
                        return thread;
                    }
                }
        );
        // With an unbounded queue this policy only acts after shutdown, where it drops the task
        // silently instead of throwing RejectedExecutionException.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }


    @Override
    public void postNotification(WorkflowTokenExecutionMessage workflowTokenExecutionMessage) {

        if (!executor.isShutdown()) {
            executor.execute(new NotificationWorker(workflowTokenExecutionMessage, vcoNotificationHandler));
        }

    }

    @Override
    public void destroy() throws Exception {
        // Interrupts a delivery in progress and discards queued workers without running them.
        executor.shutdownNow();
    }

    /**
     * The notification to publish into the vco notification bus.
     */
    private static class NotificationWorker implements Runnable {

        private final VcoNotificationHandler vcoNotificationHandler;
        private final WorkflowTokenExecutionMessage workflowTokenExecutionMessage;

        public NotificationWorker(WorkflowTokenExecutionMessage workflowTokenExecutionMessage, VcoNotificationHandler vcoNotificationHandler) {
            this.vcoNotificationHandler = vcoNotificationHandler;
            this.workflowTokenExecutionMessage = workflowTokenExecutionMessage;
        }

        @Override
        public void run() {
            vcoNotificationHandler.postNotification(workflowTokenExecutionMessage);
        }
    }
}
