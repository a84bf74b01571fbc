package com.vmware.o11n.messaging.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

import ch.dunes.jms.LocalSubscriber;
import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.scripting.handler.mbean.PolicyItemHandler;
import ch.dunes.scripting.server.script.TriggerEventWaiting;

import com.vmware.o11n.messaging.policy.log.IPolicyLogPublisher;
import com.vmware.o11n.security.VcoSecurityServiceImpl;

/**
 * The policy publishers on the server's broker (WEB-INF/server-messaging.xml, loaded alone with the
 * server's naming context): events reach the waiting scripts and the policies, logs the clients' topic.
 */
public class PolicyMessagingTest {

    private static final String[] PROPERTIES = { Context.INITIAL_CONTEXT_FACTORY, Context.URL_PKG_PREFIXES,
            "ch.dunes.install-path" };
    private static String[] saved = new String[PROPERTIES.length];
    private static GenericXmlApplicationContext messaging;
    private static IPolicyNotificationCenter center;
    private static ExecutorService waiting = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void start() throws Exception {
        String[] values = { "org.apache.naming.java.javaURLContextFactory", "org.apache.naming",
                Files.createTempDirectory("install").toString() };
        for (int i = 0; i < PROPERTIES.length; i++) {
            saved[i] = System.setProperty(PROPERTIES[i], values[i]);
        }
        messaging = new GenericXmlApplicationContext();
        PropertySourcesPlaceholderConfigurer placeholders = new PropertySourcesPlaceholderConfigurer();
        placeholders.setEnvironment(messaging.getEnvironment());
        messaging.addBeanFactoryPostProcessor(placeholders);
        // the broker's security manager checks the client sessions against the security service
        messaging.registerBeanDefinition("securityService", new RootBeanDefinition(VcoSecurityServiceImpl.class));
        messaging.load("file:023_servlet/src/main/webapp/WEB-INF/server-messaging.xml");
        messaging.refresh();
        center = messaging.getBean("policyNotificationCenter", IPolicyNotificationCenter.class);
    }

    @AfterClass
    public static void stop() {
        waiting.shutdownNow();
        messaging.close();
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROPERTIES[i]);
            } else {
                System.setProperty(PROPERTIES[i], saved[i]);
            }
        }
    }

    /** Sends the event until the waiter, which subscribes in its own thread, has it. */
    private static PolicyEventTrigger waitFor(TriggerEventWaiting waiter, Runnable send) throws Exception {
        Future<PolicyEventTrigger> received = waiting.submit(waiter::waitCustomEvent);
        for (int i = 0; i < 50 && !received.isDone(); i++) {
            send.run();
            Thread.sleep(100);
        }
        return received.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void pluginTriggerReachesTheWaitingScriptWithItsProperties() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("host", "esx-1");
        PolicyEventTrigger event = waitFor(new TriggerEventWaiting("vm-1", "powerOff", 10000),
                () -> center.pushTrigger("vm-1", "VC:VirtualMachine", "powerOff", properties));
        assertNotNull("no trigger", event);
        assertEquals("powerOff", event.triggerName);
        assertEquals(properties, event.properties);
    }

    @Test
    public void customEventIsWaitedForBySourceAndKey() throws Exception {
        PolicyEventTrigger event = waitFor(new TriggerEventWaiting("internal", "approved", 10000),
                () -> center.postCustomEvent("internal", "approved", null));
        assertNotNull("no custom event", event);
        assertEquals(0, event.properties.size());
    }

    @Test
    public void gaugeReachesThePolicyOfItsOwner() throws Exception {
        BlockingQueue<String> gauges = new LinkedBlockingQueue<String>();
        PolicyItemHandler policy = new PolicyItemHandler(null) {
            @Override
            protected void executeGauge(String key, String device, double value) {
                gauges.add(key + "/" + device + "=" + value);
            }
        };
        LocalSubscriber subscriber = new LocalSubscriber("PolicyEventBusTopic", policy);
        subscriber.setMessageSelected("ownerId='host-1'");
        subscriber.connect();
        try {
            center.pushGauge("host-2", "VC:HostSystem", "cpu", "cpu0", 20.0);
            center.pushGauge("host-1", "VC:HostSystem", "cpu", "cpu0", 93.5);
            assertEquals("cpu/cpu0=93.5", gauges.poll(5, TimeUnit.SECONDS));
            assertEquals(0, gauges.size());
        } finally {
            subscriber.disconnect();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void policyLogsGoAsOneBatchToTheClientsTopic() throws Exception {
        Connection connection = messaging.getBean("jmsConnectionFactory", ConnectionFactory.class).createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic("PolicyChangesTopic"));
            connection.start();
            List<ScriptingExecutionLog> logs = Arrays.asList(new ScriptingExecutionLog("policy-1", 1L, 2, "started"),
                    new ScriptingExecutionLog("policy-1", 2L, 4, "failed"));
            messaging.getBean("policyLogPublisher", IPolicyLogPublisher.class).publishPolicyLogs(logs);

            ObjectMessage message = (ObjectMessage) consumer.receive(5000);
            assertNotNull("no logs", message);
            assertEquals(11, message.getIntProperty("type"));
            assertEquals(logs.toString(), ((List<ScriptingExecutionLog>) message.getObject()).toString());
        } finally {
            connection.close();
        }
    }
}
