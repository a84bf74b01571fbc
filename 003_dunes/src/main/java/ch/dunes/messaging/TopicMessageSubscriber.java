/*
 * Receives messages from one topic through a listener. The constructor looks the topic up in the
 * parent's JNDI context, initConnection opens the parent's session and a subscriber on it, and
 * setMessageListener attaches the callback. setMessageListener needs initConnection first, and JMS
 * delivers nothing until the connection is started.
 */
package ch.dunes.messaging;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;

public class TopicMessageSubscriber extends TopicMessageSession {

    protected TopicSubscriber topicSubscriber;
    protected Topic topic;

    public TopicMessageSubscriber(String topicJNDI) throws JMSException, NamingException {
        super(topicJNDI);

        // lookup the topic
        topic = (Topic) getContext().lookup(topicJNDI);
    }

    @Override
    public void initConnection() throws JMSException {
        super.initConnection();

        topicSubscriber = topicSession.createSubscriber(topic);
    }

    @Override
    public void closeConnection() throws JMSException {
        topicSession.close();
        topicConnection.close();
    }

    public void setMessageListener(MessageListener listener) throws JMSException {
        topicSubscriber.setMessageListener(listener);
    }

    public TopicSubscriber getTopicSubscriber() {
        return topicSubscriber;
    }

    public Topic getTopic() {
        return topic;
    }
}
