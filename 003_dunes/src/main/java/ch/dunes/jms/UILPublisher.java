/*
 * Publishes to a topic on a remote naming server given as a URL or as host and port. Each connect
 * builds an InitialContext from the JNP naming context factory and that URL. It looks up the
 * connection factory and topic there, then opens a connection with platform credentials, a session
 * and a publisher. publish connects on demand, and JMS errors from publishing reach the caller.
 * disconnect closes the connection and clears all three fields.
 */
package ch.dunes.jms;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.net.util.IPAddressUtil;

/**
 * Lightweight JMS publisher for UIL, looked up through a remote JNP url.
 * 
 *  
 */
public class UILPublisher
{

    private String m_topicName;

    /**
     * Used as the naming provider URL, in host:port form when built by the three-argument
     * constructor.
     */
    private String m_jndiUrl;

    protected Logger log = LoggerFactory.getLogger(getClass().getName());

    private transient TopicSession m_topicSession;

    private transient TopicConnection m_topicConnection;

    private transient TopicPublisher m_topicPublisher;

    public UILPublisher(String topicName, String url)
    {
        m_topicName = topicName;
        m_jndiUrl = url;
    }

    public UILPublisher(String topicName, String host, int jndiPort)
    {
        m_topicName = topicName;
        // An IPv6 literal is put in brackets so its colons are not read as the port separator, so
        // host "::1" with port 1099 gives "[::1]:1099".
        if (IPAddressUtil.isIPv6LiteralAddress(host))
        {
            host = "[" + host + "]";
        }
        // No scheme is added; the URL is the plain host and port.
        m_jndiUrl = host + ":" + jndiPort;
    }

    /**
     * Connect to the topic.
     */
    public void connect()
    {
        try
        {
            createStatePublisherOnTopic();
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
            destoryPublisherOnTopic();
        }
        catch (JMSException e)
        {
            IgnoredException.ignore(e);
            log.debug("Cannot disconnect to topic named : " + m_topicName);
        }
    }

    /**
     * Create a UIL publisher on a topic.
     * 
     */
    private synchronized void createStatePublisherOnTopic()
        throws JMSException
    {

        log.debug("Create Publisher on : " + m_topicName);
        try
        {

            Properties props = new Properties();
            // These properties make the context resolve names on the server at m_jndiUrl instead
            // of locally.
            props.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
            props.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
            props.setProperty(Context.PROVIDER_URL, m_jndiUrl);
            InitialContext jndiContext = new InitialContext(props);

            TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) jndiContext
                .lookup("java:/ConnectionFactory");
            // Both names are resolved on the remote server, the topic under the "topic/" prefix.
            Topic topic = (Topic) jndiContext.lookup("topic/" + m_topicName);
            IUsernamePasswordToken credentials = JMSSecurityHelper.getPlatformInstance().getJMSCredentials();
            m_topicConnection = topicConnectionFactory
                .createTopicConnection(credentials.getUserName(), new String(credentials.getPassword()));
            m_topicSession = m_topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            m_topicPublisher = m_topicSession.createPublisher(topic);
            // Runs only once the connection, session and publisher have all been created.
            m_topicConnection.start();

            log.debug("Message Dispatcher hooked on : " + m_topicName);

        }
        catch (NamingException e)
        {
            // A failed lookup is logged and not thrown, so a connect from publish can leave
            // m_topicPublisher null.
            log.error(
                      "Cannot create publisher, Topic not found : topic/"
                          + m_topicName
                          + " JBoss config is wrong !",
                      e);
        }

    }

    /**
     * Stop to publisher on topic.
     */
    private void destoryPublisherOnTopic()
        throws JMSException
    {

        log.debug("Stop publishing on " + m_topicName);
        if (m_topicConnection != null)
        {
            try
            {
                // Only the connection is closed; under JMS this also closes the session and
                // publisher made from it.
                m_topicConnection.close();
            }
            catch (JMSException e1)
            {
                // A close error is logged as a warning, and the fields are still cleared below.
                log.warn("Cannot close connection !", e1);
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
    protected TopicSession getSession()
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
     * @param m the message
     * @param deliveryMode delivery mode
     * @param priority priority
     * @param ttl time to live
     */
    public void publish(Message m, int deliveryMode, int priority, long ttl)
        throws JMSException
    {
        // Connects lazily on first publish; if that connect fails, its JMSException is thrown
        // to the caller.
        if (m_topicPublisher == null)
        {
            createStatePublisherOnTopic();
        }

        // If the lazy connect failed on a lookup, m_topicPublisher is still null here and a
        // NullPointerException reaches the caller.
        m_topicPublisher.publish(m, deliveryMode, priority, ttl);
    }

}
