package com.vmware.o11n.messaging.policy.log;

import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.messaging.LogMessageHelper;
import ch.dunes.workflow.engine.mbean.notification.jms.AbstractJmsMessagePublisher;

import java.util.List;
import java.util.Vector;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;

import org.springframework.jms.core.JmsTemplate;

/**
 * Publishes each batch of policy script logs as one logs message (type 11, the lines as its object)
 * on the server's notification topic PolicyChangesTopic, whose listeners are the factory clients
 * (InVMJmsClient hands the message to their VSOFactoryClientListener). Non-persistent, priority 1.
 */
public class PolicyLogPublisher extends AbstractJmsMessagePublisher implements IPolicyLogPublisher {

    public static final String TOPIC_NAME = "PolicyChangesTopic";

    public PolicyLogPublisher(ConnectionFactory connectionFactory) {
        super(connectionFactory, TOPIC_NAME);
    }

    @Override
    protected void customizeJmsTemplate(JmsTemplate template) {
        // A topic, so every subscribed listener gets each batch.
        template.setPubSubDomain(true);
        // the sender's settings win over the message's: keep those of LogMessageHelper
        template.setExplicitQosEnabled(true);
        // The message may be lost if the broker stops before delivering it.
        template.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        // On JMS's scale of 0 to 9 this is below the default of 4.
        template.setPriority(1);
    }

    @Override
    public void publishPolicyLogs(List<ScriptingExecutionLog> logs) {
        // The message is built from this copy, so later changes to the caller's list don't reach
        // it. A null list throws a NullPointerException here.
        Vector<ScriptingExecutionLog> lines = new Vector<ScriptingExecutionLog>(logs);
        getJsmTemplate().send(session -> LogMessageHelper.createLogsMessage(session, lines));
    }
}
