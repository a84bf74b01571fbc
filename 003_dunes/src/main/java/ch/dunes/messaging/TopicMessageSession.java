/*
 * Holds the JNDI context, topic connection factory, connection and session that the publisher and
 * subscriber classes build on. The constructor only looks up the factory, and nothing connects
 * until initConnection. initConnection reads JMS credentials from JMSSecurityHelper and opens a
 * connection plus a non-transacted, auto-acknowledged session. Subclasses look up their topic
 * through getContext() and add a publisher or subscriber after calling super.initConnection().
 */
package ch.dunes.messaging;

import ch.dunes.jms.JMSSecurityHelper;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TopicMessageSession {

    /**
     * Default factory name used by the one-argument constructor.
     */
    private static String FACTORY_JNDI_NAME = "java:/ConnectionFactory";
    private InitialContext context = null;
    protected TopicConnectionFactory topicFactory;
    protected TopicConnection topicConnection;
    protected TopicSession topicSession;

    public TopicMessageSession(String topicJNDI) throws JMSException, NamingException {
        this(FACTORY_JNDI_NAME, topicJNDI);
    }

    protected TopicMessageSession(String factoryJNDI, String topicJNDI) throws JMSException, NamingException {
        this.context = new InitialContext(); // jndi.properties

        // lookup the topic factory
        topicFactory = (TopicConnectionFactory) this.context.lookup(factoryJNDI);
    }

    /**
     * Credentials are fetched on every call, so a changed password is picked up on the next
     * connect.
     */
    public void initConnection() throws JMSException {
        // lookup credentials from JMSSecurityHelper

        final IUsernamePasswordToken credentials = JMSSecurityHelper.getPlatformInstance().getJMSCredentials();
        // The token's password is turned into a String because createTopicConnection takes the
        // password as a String.
        topicConnection = topicFactory.createTopicConnection(credentials.getUserName(), new String(credentials.getPassword()));
        topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    public void closeConnection() throws JMSException {
        // In JMS, closing a connection also closes the sessions created on it.
        topicConnection.close();
    }

    protected InitialContext getContext() {
        return context;
    }

    public TopicConnectionFactory getTopicFactory() {
        return topicFactory;
    }

    public TopicConnection getTopicConnection() {
        return topicConnection;
    }

    public TopicSession getTopicSession() {
        return topicSession;
    }
}
