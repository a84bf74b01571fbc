/*
 * Receives messages from one named topic and passes them to the MessageListener given at
 * construction. The optional client ID and durable subscription name come from the constructor,
 * and the optional selector comes from setMessageSelected. connect reads all three to pick one of
 * four subscriber kinds. It registers the listener before starting the connection. disconnect
 * closes the session and connection and clears the fields, and getSession connects lazily. This
 * class never publishes.
 */
package ch.dunes.jms;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight JMS subscriber
 * 
 *  
 */
public class LocalSubscriber
{
    private MessageListener m_messageListener;

    private String m_topicName;

    protected Logger log = LoggerFactory.getLogger(getClass().getName());

    private transient TopicSession m_topicSession;

    private transient TopicConnection m_topicConnection;

    private transient TopicSubscriber m_topicSubscriber;

    /**
     * When non-null, set as the client ID of each new connection.
     */
    private String m_connectionId;

    /**
     * When non-null, connect creates a durable subscription under this name instead of a plain
     * subscriber.
     */
    private String m_durableSubscriberName;

    /**
     * Read only in connect, so a change takes effect at the next connect.
     */
    private String m_selector;

    public LocalSubscriber(String topicName, MessageListener ml)
    {
        // The two-argument form gives a non-durable subscriber with no client ID.
        this(topicName, ml, null, null);
    }

    public LocalSubscriber(String topicName, MessageListener ml, String connId, String subscriberName)
    {
        m_topicName = topicName;
        m_messageListener = ml;
        m_connectionId = connId;
        m_durableSubscriberName = subscriberName;
    }

    /**
     * 
     * @param sel set an optional selector expression
     */
    public void setMessageSelected(String sel)
    {
        m_selector = sel;
    }

    /**
     * Connect to the topic.
     */
    public void connect()
    {
        try
        {
            createSubscriberOnTopic();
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
            destorySubscriberOnTopic();
        }
        catch (JMSException e)
        {
            log.debug("Cannot disconnect to topic named : " + m_topicName);
        }
    }

    /**
     * Create subscriber on a topic.
     * 
     */
    private void createSubscriberOnTopic()
        throws JMSException
    {

        log.debug("Create Subscriber on : " + m_topicName);
        try
        {
            InitialContext jndiContext = new InitialContext();
            TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) jndiContext
                .lookup("java:/ConnectionFactory");
            Topic topic = (Topic) jndiContext.lookup("topic/" + m_topicName);

            IUsernamePasswordToken credentials = JMSSecurityHelper
                .getPlatformInstance()
                .getJMSCredentials();
            m_topicConnection = topicConnectionFactory
                .createTopicConnection(credentials.getUserName(), new String(credentials.getPassword()));

            if (m_connectionId != null)
            {
                // Set right after the connection is created, because JMS accepts a client ID only
                // before the connection is used for anything else.
                m_topicConnection.setClientID(m_connectionId);
            }
            m_topicSession = m_topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

            // Durable name and selector choose the call, with both as durable-with-selector, name
            // only as durable, selector only as filtered, and neither as a plain subscriber.
            if (m_durableSubscriberName != null)
            {
                if (m_selector != null)
                {
                    // noLocal is false, so messages published on this same connection are still
                    // delivered.
                    m_topicSubscriber = m_topicSession
                        .createDurableSubscriber(topic, m_durableSubscriberName, m_selector, false);
                }
                else
                {
                    m_topicSubscriber = m_topicSession.createDurableSubscriber(topic, m_durableSubscriberName);
                }
            }
            else
            {
                if (m_selector != null)
                {
                    m_topicSubscriber = m_topicSession.createSubscriber(topic, m_selector, false);
                }
                else
                {
                    m_topicSubscriber = m_topicSession.createSubscriber(topic);
                }
            }
            // The listener is attached before start so that messages delivered after start go to
            // it.
            m_topicSubscriber.setMessageListener(m_messageListener);
            m_topicConnection.start();

            log.debug("Message Dispatcher hooked on : " + m_topicName);

        }
        catch (NamingException e)
        {
            // Lookup failures are logged here; a JMSException from the connection or subscriber
            // goes up to connect, which logs it.
            log.error(
                "Cannot create subscriber, Topic not found : topic/" + m_topicName + " JBoss config is wrong !", e);
        }

    }

    /**
     * Stop subscriber on topic.
     */
    private void destorySubscriberOnTopic()
        throws JMSException
    {

        log.debug("Stop subscription on " + m_topicName);
        // A null connection means never connected or already closed, so a repeated disconnect does
        // nothing.
        if (m_topicConnection != null)
        {
            try
            {
                // Only the session and connection are closed; a durable subscription is not
                // unsubscribed, so it stays on the server under its name.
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
            m_topicSubscriber = null;
            m_topicConnection = null;
        }

    }

    /**
     * Connect on he topic to create a client-side message. If the topic is not connect, it will auto-magically connect to it.
     * 
     * @return the TopicSession
     */
    protected TopicSession getSession()
    {
        if (m_topicSession == null)
        {
            // If connect fails, this can still return null.
            connect();
        }

        return m_topicSession;
    }
}
