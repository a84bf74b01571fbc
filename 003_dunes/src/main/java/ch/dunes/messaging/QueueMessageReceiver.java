/*
 * Receives messages from a JMS queue found in JNDI under the given name, building on
 * QueueMessageSession for the context and connection. Callers construct it, call initConnection
 * and then setMessageListener; calling setMessageListener first fails because the receiver is
 * still null.
 */
package ch.dunes.messaging;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.naming.NamingException;

public class QueueMessageReceiver extends QueueMessageSession {
    protected QueueReceiver queueReceiver;
    protected Queue queue;

    public QueueMessageReceiver(String topicJNDI) throws JMSException, NamingException {
        super(topicJNDI);
        // Look up the queue in JNDI
        queue = (Queue) getContext().lookup(topicJNDI);
    }

    @Override
    public void initConnection() throws JMSException {
        super.initConnection();
        // Create receiver
        queueReceiver = queueSession.createReceiver(queue);
    }

    @Override
    public void closeConnection() throws JMSException {
        // The session is closed before its connection, although closing the connection alone would
        // also close the session.
        queueSession.close();
        queueConnection.close();
    }

    public void setMessageListener(MessageListener listener) throws JMSException {
        queueReceiver.setMessageListener(listener);
    }

    public QueueReceiver getQueueReceiver() {
        return queueReceiver;
    }

    public Queue getQueue() {
        return queue;
    }

}
