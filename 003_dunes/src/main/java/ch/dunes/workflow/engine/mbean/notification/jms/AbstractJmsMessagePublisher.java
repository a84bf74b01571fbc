/*
 * Base for Spring beans that send JMS messages to one named destination through a JmsTemplate. The
 * constructor settles on a CachingConnectionFactory, afterPropertiesSet builds the template and
 * lets the subclass adjust it, and destroy resets the factory's connection. getJsmTemplate returns
 * null until afterPropertiesSet has run.
 */
package ch.dunes.workflow.engine.mbean.notification.jms;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.util.ObjectUtils;

public abstract class AbstractJmsMessagePublisher implements InitializingBean, DisposableBean {
    private JmsTemplate jsmTemplate;
    private CachingConnectionFactory factory;
    private String destinationName;


    public AbstractJmsMessagePublisher(ConnectionFactory connectionFactory, String destinationName) {
        // Defaults to caching 5 sessions.
        this(connectionFactory, destinationName, 5);
    }

    public AbstractJmsMessagePublisher(ConnectionFactory connectionFactory, String destinationName, int sessionCacheSize) {
        this.destinationName = destinationName;
        // A plain factory is wrapped so sessions are reused across sends instead of opened per
        // message. A factory that already caches is used as given, and sessionCacheSize is then
        // ignored.
        if (!(connectionFactory instanceof CachingConnectionFactory)) {
            final CachingConnectionFactory targetFactory = new CachingConnectionFactory(connectionFactory);
            targetFactory.setSessionCacheSize(sessionCacheSize);
            // The wrapper is not a Spring-managed bean, so it is initialized by hand here; this
            // throws if the target factory is null.
            targetFactory.afterPropertiesSet();
            this.factory = targetFactory;
        } else {
            this.factory = (CachingConnectionFactory) connectionFactory;
        }

    }

    @Override
    public void afterPropertiesSet() throws Exception {
        JmsTemplate template = new JmsTemplate(factory);
        template.setDefaultDestinationName(destinationName);
        // The hook runs before template.afterPropertiesSet(), so settings a subclass adds, such as
        // a message converter, are in place before the template checks itself.
        customizeJmsTemplate(template);
        template.afterPropertiesSet();

        jsmTemplate = template;
    }

    protected abstract void customizeJmsTemplate(JmsTemplate template);


    @Override
    public void destroy() throws Exception {
        // Closes the cached shared connection, and a later send opens a new one. When a caching
        // factory was passed in, this affects every other user of that factory.
        factory.resetConnection();
    }

    protected JmsTemplate getJsmTemplate() {
        return jsmTemplate;
    }

    /**
     * Send-only converter base: subclasses implement toMessage, and any inbound message converts
     * to null.
     */
    public abstract static class VcoMessageConverter implements MessageConverter {

        @Override
        public Object fromMessage(Message message) throws JMSException, MessageConversionException {
            return null;
        }

        /**
         * Always throws, naming the object's class or null, for subclasses to call from toMessage
         * on a payload they cannot handle.
         */
        protected void handleUnsupportedMessageType(Object object) {
            throw new MessageConversionException("Cannot convert object of type [" +
                    ObjectUtils.nullSafeClassName(object) + "] to JMS message. Supported message " +
                    "payloads are: WorkflowTokenExecutionMessage.");

        }
    }
}
