/*
 * Adapter that sends VcoMessage notifications to the JMS topic PolicyChangesTopic. The constructor
 * wraps the factory for session caching and builds a fully configured JmsTemplate, so the handler
 * works without Spring lifecycle calls. postNotification hands each message to the template, whose
 * converter turns SystemObjectMessage and AdminMessage into JMS messages through
 * PolicyMessageHelper. destroy resets the cached connection.
 */
package ch.dunes.workflow.engine.mbean.notification.jms;

import ch.dunes.messaging.PolicyMessageHelper;

import com.vmware.o11n.service.notification.AdminMessage;
import com.vmware.o11n.service.notification.SystemObjectMessage;
import com.vmware.o11n.service.notification.VcoMessage;
import com.vmware.o11n.service.notification.VcoNotificationHandler;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.util.ObjectUtils;

/**
 * Publishes vco notification messages to the policy changes JMS topic.
 */
public class JmsSystemObjectNotificationHandler implements VcoNotificationHandler {


    private JmsTemplate jsmTemplate;
    private CachingConnectionFactory factory;

    public JmsSystemObjectNotificationHandler(ConnectionFactory connectionFactory) {
        // Same wrapping as AbstractJmsMessagePublisher with a fixed cache of 5 sessions; an
        // existing caching factory is used unchanged.
        if (!(connectionFactory instanceof CachingConnectionFactory)) {
            final CachingConnectionFactory targetFactory = new CachingConnectionFactory(connectionFactory);
            targetFactory.setSessionCacheSize(5);
            targetFactory.afterPropertiesSet();
            this.factory = targetFactory;
        } else {
            this.factory = (CachingConnectionFactory) connectionFactory;
        }
        JmsTemplate template = new JmsTemplate(factory);
        template.setDefaultDestinationName("PolicyChangesTopic");
        // Makes the destination name resolve to a topic rather than a queue.
        template.setPubSubDomain(true);
        template.setMessageConverter(new VcoMessageConverter());
        // Checks that a connection factory is set; after this the template is used as is.
        template.afterPropertiesSet();

        jsmTemplate = template;
    }


    @Override
    public void postNotification(VcoMessage message) {
        // Sends on the calling thread to the default destination, and a payload of any other type
        // throws MessageConversionException from here.
        jsmTemplate.convertAndSend(message);
    }

    @Override
    public void destroy() throws Exception {
        // Closes the cached shared connection, and the next post opens a new one.
        factory.resetConnection();
    }


    private static class VcoMessageConverter implements MessageConverter {

        @Override
        public Message toMessage(Object object, Session session) throws JMSException, MessageConversionException {
            // Object changes carry owner id, change type, target, object, session id, principal,
            // the add-object flag and client id. Admin messages carry only mode, text, session id
            // and client id.
            if (object instanceof SystemObjectMessage) {
                SystemObjectMessage mess = (SystemObjectMessage) object;
                // The message is built on the session JmsTemplate supplies, so it belongs to the
                // send in progress.
                return
                        PolicyMessageHelper.createObjectChangedMessage(
                                session,
                                mess.getOwnerObjectId(),
                                mess.getChangeType(),
                                mess.getTarget(),
                                mess.getObject(),
                                mess.getSessionId(),
                                mess.getPrincipal(),
                                mess.isAddObjectToMessage(),
                                mess.getClientId()
                        );
            } else if (object instanceof AdminMessage) {
                AdminMessage message = (AdminMessage) object;
                return
                        PolicyMessageHelper.createAdminMessage(
                                session,
                                message.getAdminMode(),
                                message.getText(),
                                message.getSessionId(),
                                message.getClientId()
                        );
            } else {
                throw new MessageConversionException("Cannot convert object of type [" +
                        ObjectUtils.nullSafeClassName(object) + "] to JMS message. Supported message " +
                        "payloads are: WorkflowTokenExecutionMessage.");
            }
        }

        @Override
        public Object fromMessage(Message message) throws JMSException, MessageConversionException {
            // The template in this class only sends, so incoming messages are not converted and
            // this returns null.
            return null;
        }


    }

}
