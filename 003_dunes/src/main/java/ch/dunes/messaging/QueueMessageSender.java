/*
 * Sends messages to a JMS queue found in JNDI under the given name. Callers construct it, call
 * initConnection, then send, and call closeConnection when done.
 */
package ch.dunes.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.naming.NamingException;

public class QueueMessageSender extends QueueMessageSession {

    protected QueueSender queueSender;
    protected Queue queue;

    public QueueMessageSender(String topicJNDI) throws JMSException, NamingException {
        super(topicJNDI);
        // Look up the queue in JNDI
        queue = (Queue) getContext().lookup(topicJNDI);
    }

    @Override
    public void initConnection() throws JMSException {
        // Sending does not require the connection to be started, unlike receiving.
        super.initConnection();
        // Create sender
        queueSender = queueSession.createSender(queue);
    }

    @Override
    public void closeConnection() throws JMSException {
        queueSession.close();
        queueConnection.close();
    }

    public void send(Message msg) throws JMSException {
        // Fails with NullPointerException unless initConnection has created the sender.
        queueSender.send(msg);
    }

    public QueueSender getQueueSender() {
        return queueSender;
    }

    public Queue getQueue() {
        return queue;
    }

}
