package com.vmware.o11n.messaging.workflow;

import java.io.Serializable;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.core.JmsTemplate;

import ch.dunes.workflow.engine.mbean.notification.jms.AbstractJmsMessagePublisher;

import com.vmware.o11n.messaging.workflow.jms.WorkflowExecutionMessage;

/**
 * Sends the requests to run workflows to the execution queue, so that any server node can run them.
 */
public class WorkflowExecutionRequestMessagePublisher extends AbstractJmsMessagePublisher {

    public WorkflowExecutionRequestMessagePublisher(ConnectionFactory connectionFactory, String destinationName) {
        super(connectionFactory, destinationName);
    }

    @Override
    protected void customizeJmsTemplate(JmsTemplate template) {
        // The pub-sub domain is left off, so the destination is a queue and each request is taken
        // by one consumer.
        template.setMessageConverter(new VcoMessageConverter() {
            @Override
            public Message toMessage(Object object, Session session) throws JMSException {
                if (!(object instanceof WorkflowExecutionMessage)) {
                    handleUnsupportedMessageType(object);
                }
                return session.createObjectMessage((Serializable) object);
            }
        });
    }

    /**
     * The message goes out as an ObjectMessage, so its execution context and debug options must be
     * serializable.
     */
    public void requestWorkflowTokenExecution(WorkflowExecutionMessage message) {
        getJsmTemplate().convertAndSend(message);
    }
}
