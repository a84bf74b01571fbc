package com.vmware.o11n.messaging.workflow;

import java.io.Serializable;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.core.JmsTemplate;

import ch.dunes.workflow.engine.mbean.notification.jms.AbstractJmsMessagePublisher;

import com.vmware.o11n.messaging.workflow.jms.WorkflowSignalMessage;

/**
 * Sends the signals for waiting runs (answered user interactions) to every server node.
 */
public class WorkflowSignalMessagePublisher extends AbstractJmsMessagePublisher {

    public WorkflowSignalMessagePublisher(ConnectionFactory connectionFactory, String destinationName) {
        super(connectionFactory, destinationName);
    }

    @Override
    protected void customizeJmsTemplate(JmsTemplate template) {
        // a topic: every node keeps its own user interactions
        template.setPubSubDomain(true);
        template.setMessageConverter(new VcoMessageConverter() {
            @Override
            public Message toMessage(Object object, Session session) throws JMSException {
                // Only signal messages are meant to be sent here.
                if (!(object instanceof WorkflowSignalMessage)) {
                    handleUnsupportedMessageType(object);
                }
                return session.createObjectMessage((Serializable) object);
            }
        });
    }

    /**
     * The message is serialized into an ObjectMessage, so the fields of every signal subclass must
     * be serializable.
     */
    public void postMessage(WorkflowSignalMessage message) {
        getJsmTemplate().convertAndSend(message);
    }
}
