/*
 * Subscribes a listener to a named JMS topic that it looks up over JBoss JNDI at the provider URL
 * given to the constructor, either as a plain or a durable subscription, with or without a message
 * selector. Callers set the client ID, durable name and selector first, then call connect, which
 * builds the connection, session and subscriber and starts delivery. On an I/O failure,
 * onException calls disconnect, which detaches this object as exception listener, closes the
 * connection and clears the three JMS fields, and then passes the exception to the listener.
 * getSession lets subclasses reconnect lazily once those fields have been cleared.
 */
package ch.dunes.jms;

import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.io.IOException;
import java.net.SocketException;
import java.util.Properties;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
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

public class UILSubscriber implements ExceptionListener {

    protected Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private transient TopicSession m_topicSession;

    private transient TopicConnection m_topicConnection;

    private transient TopicSubscriber m_topicSubscriber;

    /**
     * Receives the topic's messages and, after a connection-level I/O failure, the exception that
     * caused the disconnect.
     */
    private SubscriberListener m_messageListener;

    /**
     * Client ID for the connection; a durable subscription needs one so the provider can find it
     * again on reconnect. Like the durable name and selector, it is read only during connect, so
     * it must be set before that call.
     */
    private String m_connectionId;

    private String m_topicName;

    private String m_jndiUrl;

    private String m_durableSubscriberName;

    private String m_selector;

    public UILSubscriber(String topicName, SubscriberListener ml, String url) {
        this.m_jndiUrl = url;
        this.m_topicName = topicName;
        this.m_messageListener = ml;
    }

    public void setConnectionId(String connId) {
        this.m_connectionId = connId;
    }

    public void setDurableSubscriberName(String name) {
        this.m_durableSubscriberName = name;
    }

    public void setMessageSelected(String sel) {
        this.m_selector = sel;
    }

    /**
	 * Connect to topic...
	 *
	 */
    public void connect() {
        // Failures are logged and not rethrown, so a caller cannot tell from this call whether the
        // subscriber is live; getSession may then return null.
        try {
            createStatePublisherOnTopic();
        } catch (JMSException e) {
            log.error("(*****) Cannot connect to topic named : " + m_topicName + " reason : " + e);
        }
    }

    /**
	 * Detach this exception listener from the connection.
	 *
	 */
    public void preDisconnect() {
        if (m_topicConnection != null) {
            try {
                // Removing the listener first keeps connection exceptions raised during teardown
                // from reaching onException.
                m_topicConnection.setExceptionListener(null);
            } catch (JMSException e) {
                log.debug("Cannot SET LISTENER TO NULL : " + m_topicName);
            }
        }
    }

    /**
	 * Disconnect from topic..
	 *
	 */
    public void disconnect() {
        preDisconnect();
        try {
            destorySubscriberOnTopic();
        } catch (JMSException e) {
            log.debug("Cannot disconnect to topic named : " + m_topicName);
        }
    }

    /**
	 * Look up the topic over JNDI and listen on it.
	 *
	 */
    private synchronized void createStatePublisherOnTopic() throws JMSException {
        log.debug("Create Subscriber on : " + m_topicName);
        try {
            Properties props = new Properties();
            // Uses the JBoss naming client.
            props.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
            props.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
            props.setProperty("java.naming.provider.url", m_jndiUrl);
            InitialContext jndiContext = new InitialContext(props);
            TopicConnectionFactory topicConnectionFactory =
                    (TopicConnectionFactory) jndiContext.lookup("java:/ConnectionFactory");
            Topic topic = (Topic) jndiContext.lookup("topic/" + m_topicName);
            IUsernamePasswordToken credentials = JMSSecurityHelper.getPlatformInstance()
                    .getJMSCredentials();
            m_topicConnection = topicConnectionFactory.createTopicConnection(credentials.getUserName(), new String(
                    credentials.getPassword()));
            // JMS requires the client ID to be set before any other use of the connection, so this
            // must stay ahead of createTopicSession.
            if (m_connectionId != null) {
                m_topicConnection.setClientID(m_connectionId);
            }
            // The session is not transacted, and each message is acknowledged automatically once
            // the listener returns.
            m_topicSession = m_topicConnection
                    .createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

            // Durable | Standard
            if (m_durableSubscriberName != null) {
                if (m_selector != null) {
                    // With noLocal set to false, messages published over this same connection are
                    // delivered too.
                    m_topicSubscriber = m_topicSession.createDurableSubscriber(topic, m_durableSubscriberName, m_selector,
                            false);
                } else {
                    m_topicSubscriber = m_topicSession.createDurableSubscriber(topic, m_durableSubscriberName);
                }
            } else {
                if (m_selector != null) {
                    m_topicSubscriber = m_topicSession.createSubscriber(topic, m_selector, false);
                } else {
                    m_topicSubscriber = m_topicSession.createSubscriber(topic);
                }
            }
            // The listeners are attached before start, so no message or failure arrives before
            // they are in place.
            m_topicSubscriber.setMessageListener(m_messageListener);
            m_topicConnection.setExceptionListener(this);
            m_topicConnection.start();
            log.debug("Message Dispatcher hooked on : " + m_topicName);
        } catch (NamingException e) {
            // A missing topic or factory is only logged, and the fields stay as they were;
            // JMSExceptions go on to connect.
            log.error("(***) Cannot create subscriber, Topic not found : topic/" + m_topicName + " JBoss config is wrong !", e);
        }
    }

    /**
	 * Close the JMS connection.
	 *
	 */
    private void destorySubscriberOnTopic() throws JMSException {
        log.debug("Stop subscription on " + m_topicName);
        // Closing the connection also closes its session and subscriber. The fields are cleared
        // even when close fails, so a later getSession builds a fresh connection.
        if (m_topicConnection != null) {
            try {
                m_topicConnection.close();
            } catch (Exception e1) {
                log.warn("Cannot close connection !");
            }
            m_topicSession = null;
            m_topicSubscriber = null;
            m_topicConnection = null;
        }
    }

    /**
	 * Session for sub classes, connecting first if needed.
	 *
	 */
    protected TopicSession getSession() {
        // Reconnects when a disconnect has cleared the session.
        if (m_topicSession == null) {
            this.connect();
        }
        return m_topicSession;
    }

    /**
	 * Exception handler.
	 *
	 */
    public void onException(JMSException exception) {
        log.warn("JMS Exception : " + exception.getLocalizedMessage() + "\n" + exception.getCause());
        Throwable cause = exception.getCause();
        boolean notifyDisconnect = false;
        // SocketException is a subclass of IOException, so any I/O cause leads to the disconnect.
        // A null or other cause is only logged, and the connection is left as it is.
        if (cause instanceof SocketException) {
            notifyDisconnect = true;
        } else if (cause instanceof IOException) {
            notifyDisconnect = true;
        }
        if (notifyDisconnect) {
            log.warn("JMS SocketException -> Disconnected !");
            // Disconnect runs before the listener is told, so the listener sees the JMS fields
            // already cleared.
            disconnect();
            log.debug("JMS SocketException -> notify listener");
            m_messageListener.onException(exception);
        }
    }
}
