/*
 * Holds the JNDI context, connection factory, connection and session shared by the queue sender
 * and receiver. The constructor looks the factory up once. initConnection then opens a connection
 * without credentials and a non-transacted, auto-acknowledging session, and subclasses add their
 * producer or consumer on top.
 */
package ch.dunes.messaging;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class QueueMessageSession {
    private static String FACTORY_JNDI_NAME = "java:/ConnectionFactory";

    private InitialContext context = null;

    protected QueueConnectionFactory queueFactory;
    protected QueueConnection queueConnection;
    protected QueueSession queueSession;

    public QueueMessageSession(String topicJNDI) throws JMSException, NamingException {
        this(FACTORY_JNDI_NAME, topicJNDI);
    }

    protected QueueMessageSession(String factoryJNDI, String topicJNDI) throws JMSException, NamingException {
        // The context is built with no environment, so JNDI settings come from system properties
        // or a jndi.properties file on the classpath.
        context = new InitialContext();
        queueFactory = (QueueConnectionFactory) context.lookup(factoryJNDI);
    }

    public void initConnection() throws JMSException {
        // No credentials are passed, so the factory's default identity applies.
        queueConnection = queueFactory.createQueueConnection();
        queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
    }

    public void closeConnection() throws JMSException {
        // Closing the connection also closes its session.
        queueConnection.close();
    }

    protected InitialContext getContext() {
        return context;
    }

    public QueueConnectionFactory getQueueFactory() {
        return queueFactory;
    }

    public QueueConnection getQueueConnection() {
        return queueConnection;
    }

    public QueueSession getQueueSession() {
        return queueSession;
    }
}
