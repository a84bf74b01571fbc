package ch.dunes.model.client;

import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives, inside the server VM, the notifications the server publishes on its object-changes
 * topic and hands them to a factory client: object changes (type 100), errors (type 30) and the
 * other messages.
 */
public class InVMJmsClient implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger(InVMJmsClient.class);

    public static final String TOPIC_NAME = "PolicyChangesTopic";

    private static final int TYPE_OBJECT_CHANGED = 100;

    private static final int TYPE_ERROR = 30;

    private Connection connection;

    private VSOFactoryClient client;

    public InVMJmsClient() {
    }

    /**
     * Starts delivering the topic messages to the client; does nothing when already started.
     */
    public synchronized void start(VSOFactoryClient factoryClient) {
        // A second start keeps the first client and connection.
        if (connection != null) {
            return;
        }
        this.client = factoryClient;
        try {
            ConnectionFactory connectionFactory = Bootstrap.getBean(ConnectionFactory.class);
            Connection c = connectionFactory.createConnection();
            // Not transacted; each message is acknowledged automatically as it is delivered.
            Session session = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = session.createTopic(TOPIC_NAME);
            MessageConsumer consumer = session.createConsumer(topic);
            // The listener is set before the connection starts, so delivery only begins with it in
            // place.
            consumer.setMessageListener(this);
            c.start();
            // Set only once every step succeeded, so a failed start leaves isStarted false and a
            // later start can try again.
            connection = c;
        } catch (Exception e) {
            log.warn("Notifications are not available : " + e.getMessage());
            // Failure is reported to the client instead of thrown to the caller.
            factoryClient.fireError(e);
        }
    }

    /**
     * Stops the delivery of messages. The connection is closed outside the lock: closing waits for a
     * message being handled, and onMessage takes the lock.
     */
    public void stop() {
        Connection c;
        synchronized (this) {
            c = connection;
            connection = null;
        }
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (JMSException e) {
            log.warn("Unable to close notification connection : " + e.getMessage());
        }
    }

    public synchronized boolean isStarted() {
        return connection != null;
    }

    @Override
    public void onMessage(Message message) {
        VSOFactoryClient target;
        synchronized (this) {
            // The client is read under the lock but called outside it, so a slow handler does not
            // block start or stop.
            target = client;
        }
        if (target == null) {
            return;
        }
        try {
            // A message without a "type" property gets -1 and goes to the general branch.
            int type = message.propertyExists("type") ? message.getIntProperty("type") : -1;
            // Messages that are not object messages carry no payload (null).
            Serializable object = message instanceof ObjectMessage ? ((ObjectMessage) message).getObject() : null;
            if (type == TYPE_OBJECT_CHANGED) {
                target.fireObjectsChanged(new VSOFactoryChangeToken(message.getStringProperty("ownerId"), message
                        .getStringProperty("changeType"), message.getStringProperty("changeTarget"), object));
            } else if (type == TYPE_ERROR) {
                target.fireError(new Exception(message.getStringProperty("errKind") + " (" + message.getIntProperty("errCode")
                        + ") on " + message.getStringProperty("ownerId")));
            } else {
                Map<String, Object> properties = new HashMap<String, Object>();
                Enumeration<?> names = message.getPropertyNames();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    // Every property is copied, so the client sees them without the JMS message.
                    properties.put(name, message.getObjectProperty(name));
                }
                target.fireMessageReceived(new VSOFactoryMessage(type, properties, object));
            }
        } catch (JMSException e) {
            log.warn("Unable to read notification : " + e.getMessage());
            target.fireError(e);
        }
    }
}
