package ch.dunes.workflow.engine.mbean.notification.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.JMSFactoryType;
import org.hornetq.core.config.Configuration;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.invm.InVMAcceptorFactory;
import org.hornetq.core.remoting.impl.invm.InVMConnectorFactory;
import org.hornetq.jms.server.config.JMSConfiguration;
import org.hornetq.jms.server.config.impl.JMSConfigurationImpl;
import org.hornetq.jms.server.config.impl.TopicConfigurationImpl;
import org.hornetq.jms.server.embedded.EmbeddedJMS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jms.support.converter.MessageConversionException;

import ch.dunes.messaging.EventMessageHelper;
import ch.dunes.messaging.LogMessageHelper;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ModelObjectHandle;

import com.vmware.o11n.service.notification.VcoMessage;

/** Object change notifications: the helper posts them, the JMS handler publishes them on the policy topic. */
public class ObjectNotificationsTest {

    private static EmbeddedJMS broker;
    private static ConnectionFactory factory;
    private static Connection connection;
    private static Session session;
    private static MessageConsumer consumer;
    private static JmsSystemObjectNotificationHandler handler;

    @BeforeClass
    public static void start() throws Exception {
        Configuration config = new ConfigurationImpl();
        config.setPersistenceEnabled(false);
        config.setSecurityEnabled(false);
        config.setJMXManagementEnabled(false);
        String dir = Files.createTempDirectory("broker").toString();
        // Persistence is off, but the broker's folders point into a temp folder, so any files it
        // makes stay out of the working folder.
        config.setJournalDirectory(dir + "/journal");
        config.setBindingsDirectory(dir + "/bindings");
        config.setPagingDirectory(dir + "/paging");
        config.setLargeMessagesDirectory(dir + "/large");
        // The in-VM acceptor is matched by the in-VM connector below, so no network port is
        // opened.
        config.getAcceptorConfigurations().add(new TransportConfiguration(InVMAcceptorFactory.class.getName()));
        JMSConfiguration jms = new JMSConfigurationImpl();
        // The topic name must be the one the handler publishes to and the consumer reads.
        jms.getTopicConfigurations().add(new TopicConfigurationImpl("PolicyChangesTopic"));
        broker = new EmbeddedJMS();
        broker.setConfiguration(config);
        broker.setJmsConfiguration(jms);
        broker.start();
        factory = HornetQJMSClient.createConnectionFactoryWithoutHA(JMSFactoryType.CF,
                new TransportConfiguration(InVMConnectorFactory.class.getName()));
        connection = factory.createConnection();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The consumer exists before any publish. A non-durable topic subscriber gets none of the
        // messages sent before it subscribed.
        consumer = session.createConsumer(session.createTopic("PolicyChangesTopic"));
        // Without start the connection delivers nothing, and receive would time out.
        connection.start();
        handler = new JmsSystemObjectNotificationHandler(factory);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The handler is stopped before the connection and broker it uses.
        handler.destroy();
        connection.close();
        broker.stop();
    }

    @Test
    public void updatedObjectIsPublishedWithItsContent() throws Exception {
        new DunesObjectJMSNotificationHelper(handler).notifyDunesObjectUpdated(new Item("wf-1"), true);
        // All tests share this consumer, and each publishing test reads exactly its one message,
        // so none is left over for the next test. receive answers null after 5 s.
        ObjectMessage message = (ObjectMessage) consumer.receive(5000);
        assertNotNull("no notification", message);
        assertEquals(100, message.getIntProperty("type"));
        assertEquals("wf-1", message.getStringProperty("ownerId"));
        assertEquals("edit", message.getStringProperty("changeType"));
        assertEquals("this", message.getStringProperty("changeTarget"));
        assertEquals("Item", message.getStringProperty("objectType"));
        assertEquals("internal", message.getStringProperty("RequestorID"));
        // ClientID carries the originator session id.
        assertEquals(message.getStringProperty("originatorSessionId"), message.getStringProperty("ClientID"));
        // The content arrives as a serialized copy whose id survives.
        assertEquals("wf-1", ((Item) message.getObject()).getId());
    }

    @Test
    public void deletedObjectIsPublishedWithoutItsContent() throws Exception {
        new DunesObjectJMSNotificationHelper(handler).notifyDunesObjectDeleted(new Item("wf-2"), true);
        ObjectMessage message = (ObjectMessage) consumer.receive(5000);
        assertEquals("del", message.getStringProperty("changeType"));
        assertEquals("Item", message.getStringProperty("objectType"));
        assertNull(message.getObject());
    }

    @Test
    public void adminMessageIsPublishedAsText() throws Exception {
        new DunesObjectJMSNotificationHelper(handler).sendAdminMessage(2, "maintenance");
        TextMessage message = (TextMessage) consumer.receive(5000);
        assertEquals(301, message.getIntProperty("type"));
        assertEquals(2, message.getIntProperty("adminMessageMode"));
        assertEquals("maintenance", message.getText());
    }

    @Test
    public void otherMessageKindsAreRefused() {
        try {
            // Only the message kinds the handler converts are published. A plain VcoMessage is
            // refused, naming its class.
            handler.postNotification(new VcoMessage("s", "c", "p"));
            fail("a plain message was published");
        } catch (MessageConversionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("VcoMessage"));
        }
    }

    @Test
    public void eventAndLogMessagesCarryTheirProperties() throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "localhost");
        Message trigger = EventMessageHelper.createTriggerEventMessage(session, "VC:Host", "host-1", "reboot", props);
        assertEquals(3, trigger.getIntProperty("type"));
        // Trigger properties are copied with an "SDK_" prefix: "host" becomes "SDK_host".
        assertEquals("localhost", trigger.getStringProperty("SDK_host"));
        long first = LogMessageHelper.createLogMessage(session, "wf-1", 2, "a").getLongProperty("logTime");
        long second = LogMessageHelper.createLogMessage(session, "wf-1", 2, "b").getLongProperty("logTime");
        // Two log messages made back to back must still get strictly increasing logTime.
        assertTrue(second > first);
    }

    /** A model object as the notifications carry it. */
    public static class Item implements IModelObject {
        private static final long serialVersionUID = 1L;
        private final String id;

        Item(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public ModelObjectHandle getObjectHandle() {
            return null;
        }

        public ModelObjectHandle getParentObjectHandle(Object context) {
            return null;
        }

        public void register(IObjectFactory factory) {
        }
    }
}
