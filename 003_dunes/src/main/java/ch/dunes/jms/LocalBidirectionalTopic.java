package ch.dunes.jms;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight JMS publisher and subscriber on a single topic.
 * 
 *  
 */
public class LocalBidirectionalTopic
{

    private static transient long threadCounter = 0;

    private MessageListener m_messageListener;

    private String m_topicName;

    protected Logger log = LoggerFactory.getLogger(getClass().getName());

    private transient TopicSession m_topicSession;

    private transient TopicConnection m_topicConnection;

    private transient TopicPublisher m_topicPublisher;

    private transient TopicSubscriber m_topicSubscriber;

    private String m_connectionId;

    private String m_selector;

    private volatile int messageCount;

    private MessageStatistics statistics = new MessageStatistics();

    public LocalBidirectionalTopic(String topicName, SubscriberListener listener)
    {
        m_topicName = topicName;
        m_messageListener = listener;
    }

    /**
     * Connect to the topic, subscriber.
     */
    public void connect()
    {
        // Failures are only logged; on a JMS or naming error the fields may stay null, and later
        // calls such as publish() will then hit a null publisher.
        try
        {
            createPublisherAndSubscriberOnTopic();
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
        try
        {
            destoryPublisherAndSubscriberOnTopic();
        }
        catch (JMSException e)
        {
            log.debug("Cannot disconnect to topic named : " + m_topicName);
        }
    }

    /**
     * Create publisher and subscriber on a topic.
     * 
     */
    private void createPublisherAndSubscriberOnTopic()
        throws JMSException
    {

        log.debug("Create Publisher on : " + m_topicName);
        try
        {
            InitialContext jndiContext = new InitialContext();
            TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) jndiContext
                .lookup("java:/ConnectionFactory");
            // The topic is looked up under "topic/" plus the name given to the constructor, so
            // that name must match the JNDI binding exactly.
            Topic topic = (Topic) jndiContext.lookup("topic/" + m_topicName);

            IUsernamePasswordToken credentials = JMSSecurityHelper
                .getPlatformInstance()
                .getJMSCredentials();
            m_topicConnection = topicConnectionFactory
                .createTopicConnection(credentials.getUserName(), new String(credentials.getPassword()));

            // A client ID can only be set before the connection is used, so it has to come right
            // after creation and before the session is made.
            if (m_connectionId != null)
            {
                m_topicConnection.setClientID(m_connectionId);
            }

            m_topicSession = m_topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

            // Publisher and subscriber share one session, so closing that session ends both.
            m_topicPublisher = m_topicSession.createPublisher(topic);
            // noLocal: messages published by this connection are not delivered back to it
            m_topicSubscriber = m_topicSession.createSubscriber(topic, m_selector, true);
            // The listener is attached before start() so that no message is delivered before a
            // listener is in place.
            m_topicSubscriber.setMessageListener(m_messageListener);
            m_topicConnection.start();

        }
        catch (NamingException e)
        {
            // A missing JNDI name is logged rather than thrown, so connect() returns normally even
            // though nothing was created.
            log.error(
                      "Cannot create publisher, Topic not found : topic/"
                          + m_topicName
                          + " JBoss config is wrong !",
                      e);
        }

    }

    /**
     * Stop publisher and subscriber on topic.
     */
    private void destoryPublisherAndSubscriberOnTopic()
        throws JMSException
    {

        log.debug("Stop publishing on " + m_topicName);
        // Waits until no publish() call is in progress, so the session is not closed under a send
        // that is still running.
        waitForPendingMessages();
        log.debug("Publisher Stopped : " + m_topicName);

        // Session and connection are closed separately, each with its own catch, so a failure
        // closing the session still lets the connection close.
        if (m_topicConnection != null)
        {
            try
            {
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
            // Clearing the fields lets getSession() see a null session and reconnect later.
            m_topicSession = null;
            m_topicPublisher = null;
            m_topicSubscriber = null;
            m_topicConnection = null;
        }

    }

    /**
     * Wait until the messages being published are sent.
     */
    private void waitForPendingMessages()
    {
        // The counter is volatile and changed under a lock, so this loop only sees calls that
        // have already raised it. It polls every 100 ms.
        while (messageCount > 0)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
                IgnoredException.ignore(ex);
                // An interrupt ends the wait by forcing the counter to zero, and the close goes
                // ahead anyway.
                messageCount = 0;
            }
        }
    }

    /**
     * Get the topic session to create a client-side message. If the topic is not connect, it will auto-magically connect to it.
     * 
     * @return the TopicSession
     */
    public TopicSession getSession()
    {
        // A failed connect leaves the session null, so callers can still get null back.
        if (m_topicSession == null)
        {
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
        // The counter is raised before the send and lowered in finally, so it goes back down even
        // when the send throws.
        synchronized (this)
        {
            messageCount++;
        }
        try
        {
            m_topicPublisher.publish(mess, deliveryMode, priority, ttl);
        }
        catch (JMSException e)
        {
            // Publish errors are logged and not rethrown, so callers cannot tell that a message
            // was not sent.
            log.error("JMS Error : " + e);
        }
        finally
        {
            synchronized (this)
            {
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

    /**
     * get the selector.
     * 
     * @return the m_selector
     */
    public String getSelector()
    {
        return m_selector;
    }

    /**
     * set the selector.
     * 
     * @param m_selector the m_selector to set
     */
    public void setSelector(String m_selector)
    {
        this.m_selector = m_selector;
    }

}
