package com.vmware.o11n.messaging.workflow.jms;

/**
 * TODO
 */
public class WorkflowExecutionMessage {
}
