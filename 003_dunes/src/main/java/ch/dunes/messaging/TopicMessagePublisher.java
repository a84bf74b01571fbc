/*
 * Publishes JMS messages to one topic, which the constructor looks up by JNDI name in the context
 * the parent class creates. The call order is construct, initConnection, publish, then
 * closeConnection. publish before initConnection fails, because the publisher is only built there.
 */
package ch.dunes.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.naming.NamingException;

public class TopicMessagePublisher extends TopicMessageSession {

    protected TopicPublisher topicPublisher;
    protected Topic topic;

    public TopicMessagePublisher(String topicJNDI) throws JMSException, NamingException {
        super(topicJNDI);

        // lookup the topic
        topic = (Topic) getContext().lookup(topicJNDI);
    }

    @Override
    public void initConnection() throws JMSException {
        super.initConnection();

        // The publisher is created on the session the parent just opened, so this must come after
        // super.initConnection().
        topicPublisher = topicSession.createPublisher(topic);
    }

    @Override
    public void closeConnection() throws JMSException {
        // The session is closed before the connection it was created on.
        topicSession.close();
        topicConnection.close();
    }

    public void publish(Message msg) throws JMSException {
        topicPublisher.publish(msg);
    }

    public TopicPublisher getTopicPublisher() {
        return topicPublisher;
    }

    public Topic getTopic() {
        return topic;
    }
}
