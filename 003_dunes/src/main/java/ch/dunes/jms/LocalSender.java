/*
 * Sends messages to one named queue found in the default JNDI context. connect opens the
 * connection, session and sender, either from the constructor when autoconnect is true or lazily
 * from getSession. send uses the sender and disconnect closes and clears them. The queue
 * connection is created without credentials. send and the teardown method are both synchronized on
 * this object, and messageCount marks a send in progress.
 */
package ch.dunes.jms;

import ch.dunes.log.IgnoredException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight JMS queue sender.
 * 
 *  
 */
public class LocalSender
{

    private static transient long threadCounter = 0;

    private String m_queueName;

    protected Logger log = LoggerFactory.getLogger(getClass().getName());

    private transient QueueSession m_queueSession;

    private transient QueueConnection m_queueConnection;

    private transient QueueSender m_queueSender;

    /**
     * Number of send calls in progress; changed only inside the synchronized send.
     */
    private int messageCount;

    private MessageStatistics statistics = new MessageStatistics();

    public LocalSender(String queueName, boolean autoconnect)
    {
        m_queueName = queueName;
        if (autoconnect)
        {
            // A failed connect is only logged, so the new object may have no sender yet.
            connect();
        }
    }

    /**
     * Connect to the queue.
     */
    public void connect()
    {
        try
        {
            createSenderOnQueue();
        }
        catch (JMSException e)
        {
            log.error(
                      "Cannot connect to queue named : " + m_queueName + " reason : " + e);
        }
    }

    /**
     * Disconnect to the queue.
     */
    public void disconnect()
    {
        try
        {
            destorySenderOnQueue();
        }
        catch (JMSException e)
        {
            log.debug("Cannot disconnect to queue named : " + m_queueName);
        }
    }

    /**
     * Create sender on a queue.
     * 
     */
    private void createSenderOnQueue()
        throws JMSException
    {

        log.debug("Create Sender on : " + m_queueName);
        try
        {
            InitialContext jndiContext = new InitialContext();
            QueueConnectionFactory QueueConnectionFactory = (QueueConnectionFactory) jndiContext
                .lookup("java:/ConnectionFactory");
            // Queues are bound under a "queue/" prefix, so a queue name "jobs" is looked up as
            // "queue/jobs".
            Queue queue = (Queue) jndiContext.lookup("queue/" + m_queueName);

            // The no-argument form uses the factory's default identity rather than platform
            // credentials.
            m_queueConnection = QueueConnectionFactory.createQueueConnection();
            m_queueSession = m_queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            m_queueSender = m_queueSession.createSender(queue);
            m_queueConnection.start();

            log.debug("Message Dispatcher hooked on : " + m_queueName);

        }
        catch (NamingException e)
        {
            // Lookup failures are logged here; a JMSException from the connection, session or
            // sender goes up to connect, which logs it.
            log.error("Cannot create publisher, Queue not found : queue/" + m_queueName + " JBoss config error !", e);
        }

    }

    /**
     * Wait until the messages being sent are delivered.
     */
    private void waitForPendingMessages()
    {
        // Polls every 100 ms with no timeout until no send is pending.
        while (messageCount > 0)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
                IgnoredException.ignore(ex);
                // On interrupt the count is forced to zero, ending the wait.
                messageCount = 0;
            }
        }
    }

    /**
     * Stop sender on queue.
     */
    private synchronized void destorySenderOnQueue()
        throws JMSException
    {

        log.debug("Stop sender on " + m_queueName);
        // send holds the same object lock as this method, so no send can run while the teardown
        // does.
        waitForPendingMessages();
        log.debug("Sender stopped : " + m_queueName);

        // A null connection means never connected or already closed, so a repeated disconnect does
        // nothing.
        if (m_queueConnection != null)
        {
            try
            {
                // The session is closed before its connection, and each close error is ignored so
                // the other close and the field reset still run.
                m_queueSession.close();
            }
            catch (JMSException e1)
            {
                IgnoredException.ignore(e1);
            }
            try
            {
                m_queueConnection.close();
            }
            catch (JMSException e)
            {
                IgnoredException.ignore(e);
            }
            m_queueSession = null;
            m_queueSender = null;
            m_queueConnection = null;
        }

    }

    /**
     * Get the queue session to create a client-side message. If the queue is not connected, it will auto-magically connect to it.
     * 
     * @return the QueueSession
     */
    public QueueSession getSession()
    {
        if (m_queueSession == null)
        {
            // If connect fails, this can still return null.
            connect();
        }

        return m_queueSession;
    }

    /**
     * Send a message.
     * 
     * @param mess the message
     * @param deliveryMode delivery mode
     * @param priority priority
     * @param ttl time to live
     */
    public synchronized void send(Message mess, int deliveryMode, int priority, long ttl)
        throws JMSException
    {
        messageCount++;
        try
        {
            // If connect never succeeded, m_queueSender is null and a NullPointerException reaches
            // the caller.
            m_queueSender.send(mess, deliveryMode, priority, ttl);
        }
        catch (JMSException e)
        {
            // The error is logged and passed on to the caller.
            log.error("JMS Error : " + e);
            throw e;
        }
        finally
        {
            // Lowered in finally so the count is restored whether the send succeeds or throws.
            messageCount--;
        }
    }

    /**
     * Get the queue name.
     * 
     * @return the queue name.
     */
    public String getQueueName()
    {
        return m_queueName;
    }

}
