/*
 * Creates and destroys JMS topics and queues at run time by invoking the matching operation on the
 * JBoss MQ DestinationManager MBean. Each public method names the operation and passes the JNDI
 * name as its single String argument.
 */
package ch.dunes.messaging;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class MessagingFactory {

    public static void createTopic(String topicJndiName) throws MalformedObjectNameException, ReflectionException,
            MBeanException, InstanceNotFoundException {
        executeMBean("createTopic", topicJndiName);
    }

    public static void destroyTopic(String topicJndiName) throws MalformedObjectNameException, ReflectionException,
            MBeanException, InstanceNotFoundException {
        executeMBean("destroyTopic", topicJndiName);
    }

    public static void createQueue(String queueJndiName) throws MalformedObjectNameException, ReflectionException,
            MBeanException, InstanceNotFoundException {
        executeMBean("createQueue", queueJndiName);
    }

    public static void destroyQueue(String queueJndiName) throws MalformedObjectNameException, ReflectionException,
            MBeanException, InstanceNotFoundException {
        executeMBean("destroyQueue", queueJndiName);
    }

    private static void executeMBean(String actionName, String queueJndiName) throws MalformedObjectNameException,
            ReflectionException, MBeanException, InstanceNotFoundException {
        // Takes the first MBean server registered in this JVM; if none is registered, next throws
        // NoSuchElementException.
        MBeanServer server = MBeanServerFactory.findMBeanServer(null).iterator().next();
        // The signature array names the parameter type so the server can pick the operation by
        // name and signature. A failure inside the operation comes back as MBeanException.
        server.invoke(new ObjectName("jboss.mq", "service", "DestinationManager"),
                actionName,
                new Object[] { queueJndiName },
                new String[] { "java.lang.String" });
    }
}
