/*
 * Publishes messages to one named topic found in the default JNDI context. The connection, session
 * and publisher are opened by connect, either from the constructor when autoconnect is true or
 * lazily from getSession, and publish then uses the publisher. publish keeps messageCount raised
 * while a send is in progress, and disconnect polls that count before closing the session and
 * connection and clearing all three fields. connect and disconnect log failures instead of
 * throwing them.
 */
package ch.dunes.jms;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight JMS publisher.
 * 
 *  
 */
public class LocalPublisher
{

    private static transient long threadCounter = 0;

    private String m_topicName;

    protected Logger log = LoggerFactory.getLogger(getClass().getName());

    private transient TopicSession m_topicSession;

    private transient TopicConnection m_topicConnection;

    private transient TopicPublisher m_topicPublisher;

    /**
     * Number of publish calls in progress. It is changed under the object lock but read without it
     * by waitForPendingMessages, so it is volatile to make those changes visible.
     */
    private volatile int messageCount;

    private MessageStatistics statistics = new MessageStatistics();

    public LocalPublisher(String topicName, boolean autoconnect)
    {
        m_topicName = topicName;
        // A failed connect here is only logged, so the new object may have no publisher yet.
        if (autoconnect){
            connect();
        }
    }

    /**
     * Connect to the topic.
     */
    public void connect()
    {
        try
        {
            createPublisherOnTopic();
        }
        catch (JMSException e)
        {
            log.error(
                      "Cannot connect to topic named : " + m_topicName + " reason : " + e);
        }
    }

    /**
     * Disconnect to the topic.
     */
    public void disconnect()
    {
        log.debug("Stop publishing on " + m_topicName);
        // Waits before tearing down so that a publish already past its increment is not cut off by
        // closing the session under it.
        waitForPendingMessages();
        try
        {
            destoryPublisherOnTopic();
        }
        catch (JMSException e)
        {
            log.debug("Cannot disconnect to topic named : " + m_topicName);
        }
    }

    /**
     * Create publisher on a topic.
     */
    private void createPublisherOnTopic()
        throws JMSException
    {

        log.debug("Create Publisher on : " + m_topicName);
        try
        {
            InitialContext jndiContext = new InitialContext();
            TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) jndiContext.lookup("java:/ConnectionFactory");
            // The topic is bound under a "topic/" prefix, so a topic name "alerts" is looked up as
            // "topic/alerts".
            Topic topic = (Topic) jndiContext.lookup("topic/" + m_topicName);
            // The connection is opened with platform JMS credentials, with the password turned
            // into a String for createTopicConnection.
            IUsernamePasswordToken credentials = JMSSecurityHelper.getPlatformInstance().getJMSCredentials();
            m_topicConnection = topicConnectionFactory.createTopicConnection
                (credentials.getUserName(), new String(credentials.getPassword()));
            m_topicSession = m_topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            m_topicPublisher = m_topicSession.createPublisher(topic);
            m_topicConnection.start();

            log.debug("Message Dispatcher hooked on : " + m_topicName);

        }
        catch (NamingException e)
        {
            log.error("Cannot create publisher, Topic not found : topic/" + m_topicName
                          + " JBoss config is wrong !",
                      e);
        }

    }

    /**
     * Wait until the messages being published are sent.
     */
    private void waitForPendingMessages()
    {
        // Polls every 100 ms with no timeout, so a publish call that never returns keeps
        // disconnect waiting.
        while (messageCount > 0)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
                // On interrupt the count is forced to zero, which ends the wait at once.
                messageCount = 0;
            }
        }
    }

    @Override
    protected void finalize()
        throws Throwable
    {
        // Closes the session and connection when the object is collected, without waiting for
        // pending messages.
        destoryPublisherOnTopic();
        super.finalize();
    }

    /**
     * Stop publishing on topic.
     */
    private synchronized void destoryPublisherOnTopic()
        throws JMSException
    {
        log.debug("Publishing stopped : " + m_topicName);
        // A null connection means never connected or already disconnected, so a second call only
        // logs.
        if (m_topicConnection != null)
        {
            try
            {
                // The session is closed before its connection, and each close error is ignored so
                // the other close and the field reset still run.
                m_topicSession.close();
            }
            catch (JMSException e1)
            {
                IgnoredException.ignore(e1);
            }
            try
            {
                m_topicConnection.close();
            }
            catch (JMSException e)
            {
                IgnoredException.ignore(e);
            }
            m_topicSession = null;
            m_topicPublisher = null;
            m_topicConnection = null;
        }
    }

    /**
     * Get the topic session to create a client-side message. If the topic is not connect, it will auto-magically connect to it.
     * 
     * @return the TopicSession
     */
    public TopicSession getSession()
    {
        if (m_topicSession == null)
        {
            // If connect fails, this can still return null.
            connect();
        }

        return m_topicSession;
    }

    /**
     * Publish a message on the topic.
     * 
     * @param mess the message
     * @param deliveryMode delivery mode
     * @param priority priority
     * @param ttl time to live
     */
    public void publish(Message mess, int deliveryMode, int priority, long ttl)
    {
        synchronized (this)
        {
            // Raised before publishing so that waitForPendingMessages sees the send as pending.
            messageCount++;
        }
        try
        {
            // If connect never succeeded, m_topicPublisher is null and the NullPointerException
            // reaches the caller, while the finally block still lowers the count.
            m_topicPublisher.publish(mess, deliveryMode, priority, ttl);
        }
        catch (JMSException e)
        {
            // JMS errors are logged and not passed on, so the caller cannot tell whether the
            // message went out.
            log.error("JMS Error : " + e);
        }
        finally
        {
            synchronized (this)
            {
                // Lowered in finally so the count returns to zero even on failure; otherwise
                // disconnect would wait forever.
                messageCount--;
            }
        }
    }

    /**
     * Get the topic name.
     * 
     * @return the topic name.
     */
    public String getTopicName()
    {
        return m_topicName;
    }

}
