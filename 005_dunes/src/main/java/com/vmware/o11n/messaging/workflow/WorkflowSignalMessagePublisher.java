package com.vmware.o11n.messaging.workflow;

/**
 * TODO
 */
public class WorkflowSignalMessagePublisher {
}
