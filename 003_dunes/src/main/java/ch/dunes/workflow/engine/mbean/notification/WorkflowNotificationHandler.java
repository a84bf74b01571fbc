package ch.dunes.workflow.engine.mbean.notification;

import org.springframework.beans.factory.DisposableBean;

/**
 * decouple the notification from the platform batch thread pool.
 */
public interface WorkflowNotificationHandler extends DisposableBean {
    /**
     * Post a new message into the underlying notification handler for further processing.
     *
     * @param workflowTokenExecutionMessage the message to process.
     */
    void postNotification(WorkflowTokenExecutionMessage workflowTokenExecutionMessage);
}
