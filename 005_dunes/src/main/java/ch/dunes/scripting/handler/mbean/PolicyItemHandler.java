/*
 * Holds the event consumers attached to one watched object URI, shared by every policy that
 * watches it. start() connects a JMS subscriber to PolicyEventBusTopic, filtered to messages for
 * this owner's id, and asks the scripting SDK to watch the URI; stop() undoes both in reverse.
 * onMessage turns trigger and threshold messages into events and passes them to the consumer list
 * stored under the event's name. Policy handlers add and remove consumers, and retain() and
 * release() count how many users share the handler. Two methods render the registered consumers as
 * HTML.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.jms.LocalSubscriber;
import ch.dunes.scripting.event.PolicyEventGauge;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.scripting.handler.util.PolicyEventConsumer;
import ch.dunes.scripting.handler.util.PolicyEventConsumerList;
import ch.dunes.scripting.handler.util.SDKTriggerPropertiesHelper;
import ch.dunes.util.URI;

import com.vmware.o11n.service.sdk.IScriptingSDK;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyItemHandler implements MessageListener
{

    private static final Logger log                = LoggerFactory.getLogger(PolicyItemHandler.class);

    /**
     * Created with this handler as its listener, so matching messages arrive in onMessage. The
     * selector is set in connectJms before connecting.
     */
    private LocalSubscriber         eventBusSubscriber = new LocalSubscriber("PolicyEventBusTopic", this);

    /**
     * The number of retain() calls not yet matched by release().
     */
    private int                     retainCount        = 0;
    /**
     * Maps an event name to its consumers. The name is a trigger name, or "Threshold." followed by
     * a gauge key. removeEventConsumer drops lists that become empty.
     */
    private final Hashtable<String, PolicyEventConsumerList> eventTable = new Hashtable<String, PolicyEventConsumerList>();

    private URI                     ownerUri;
    /**
     * Makes add and remove operations run one at a time. Message handling reads eventTable without
     * taking this lock.
     */
    private final Object addRemoveEventLock  = new Object();

    private IScriptingSDK              scriptingSDK;

    /**
     * Only stores the URI. Nothing is connected or watched until start().
     */
    public PolicyItemHandler(URI uri)
    {
        this.ownerUri = uri;
    }

    public void create() throws Exception
    {
    }

    /**
     * The JMS subscription is opened before the SDK lookup, because registerNotification uses the
     * SDK.
     */
    public void start() throws Exception
    {
        log.debug("++start() - " + ownerUri);
        this.connectJms();

        scriptingSDK = Bootstrap.getBean(IScriptingSDK.class);

        this.registerNotification();
    }

    public void stop()
    {
        log.debug("++stop() - " + ownerUri);

        this.unregisterNotification();
        this.disconnectJms();
    }

    public String getOwnerId()
    {
        return ownerUri.getId();
    }

    public String getOwnerType()
    {
        return ownerUri.getDunesObjectName();
    }

    /**
     * For an owner id of 42, the selector is ownerId='42'.
     */
    private String getJmsSelector()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ownerId='" + ownerUri.getId() + "'");
        return buffer.toString();
    }

    private void connectJms()
    {
        this.eventBusSubscriber.setMessageSelected(getJmsSelector());
        this.eventBusSubscriber.connect();
    }

    private void disconnectJms()
    {
        this.eventBusSubscriber.disconnect();
    }

    /**
     * A failure is only logged, so start() still completes without the URI being watched.
     */
    private void registerNotification()
    {
        try {
            this.scriptingSDK.addWatchedUri(ownerUri);
        } catch (Exception e) {
            log.error("Unable to register URI to watch ! ", e);
        }
    }

    private void unregisterNotification()
    {
        try {
            this.scriptingSDK.removeWatchedUri(ownerUri);
        } catch (Exception e) {
            log.error("Unable to unregister URI to watch ! ", e);
        }
    }

    /**
     * The consumer is filed under its own event name, and the list is created on first use.
     */
    public void addEventConsumer(PolicyEventConsumer ec)
    {
        synchronized (addRemoveEventLock) {
            log.debug("--addEventConsumer()");
            PolicyEventConsumerList ecl = getOrCreateConsumerList(ec.getEventName());
            ecl.add(ec);
        }
    }

    /**
     * Removes the consumer that matches both the policy id and the item tag. When the list becomes
     * empty it is removed from the table, so later messages for that event find no list.
     */
    public void removeEventConsumer(String policyId, String policyItemTag, String eventName)
    {
        synchronized (addRemoveEventLock) {
            log.debug("--removeEventConsumer(" + policyId + "," + policyItemTag + "," + eventName + ")");
            PolicyEventConsumerList ecl = getOrCreateConsumerList(eventName);
            PolicyEventConsumer pec = ecl.getEventConsumer(policyId, policyItemTag);
            if (pec != null) {
                ecl.remove(pec);

                if (ecl.isEmpty()) {
                    log.debug("Remove consumer List : " + eventName);
                    eventTable.remove(eventName);
                }
            }
        }
    }

    public void retain()
    {
        retainCount++;
    }

    /**
     * Returns true once the count reaches zero or below. For example, after two retain() calls,
     * the first release() gives 1 and false, and the second gives 0 and true.
     */
    public boolean release()
    {
        retainCount--;
        if (retainCount <= 0) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked" )
    public String displayRegistered()
    {
        StringBuffer buffer = new StringBuffer("<title>Registered Events<title></p>");
        buffer.append("<table>");
        Enumeration<String> loop = eventTable.keys();
        while (loop.hasMoreElements()) {
            String key = loop.nextElement();
            PolicyEventConsumerList ecl = getConsumerList(key);
            buffer.append("<tr><td colspan=4><b>" + key + "</b></td></tr>");
            Iterator iter = ecl.iterator();
            while (iter.hasNext()) {
                PolicyEventConsumer pec = (PolicyEventConsumer) iter.next();
                String trigged = "never";
                if (pec.getLastTrigged() != -1) {
                    Date last = new Date();
                    last.setTime(pec.getLastTrigged());
                    trigged = last.toString();
                }
                buffer.append("<tr><td> </td><td>" + pec.getTag() + "</td><td>" + pec.getDescription() + "</td><td>" + trigged + "</td></tr>");
            }

        }
        buffer.append("</table>");
        return buffer.toString();
    }

    /**
     * Wraps the name and properties in a PolicyEventTrigger and gives it to the consumer list for
     * that name. When no list exists, the message is only logged.
     */
    protected void executeTrigger(String triggerName, Properties values)
    {
        log.debug("--executeTrigger(" + triggerName + "," + values.size() + ")");
        PolicyEventConsumerList ecl = getConsumerList(triggerName);
        if (ecl != null) {
            PolicyEventTrigger event = new PolicyEventTrigger(triggerName, values);

            ecl.executeEvent(event);

            if (!event.isConsumed()) {
            }
        } else {
            log.debug("--executeTrigger, no consumer list for this trigger found !");
        }
    }

    protected void executeGauge(String key, String device, double value)
    {
        log.debug("--executeGauge(" + key + "," + value + ")");
        // Gauge consumers must be registered under the prefixed name. For example, the key "cpu"
        // is looked up as "Threshold.cpu".
        String gauge = "Threshold." + key;
        PolicyEventConsumerList ecl = getConsumerList(gauge);
        if (ecl != null) {
            log.debug("--executeGauge - list exists !");
            PolicyEventGauge pev = new PolicyEventGauge();
            pev.key = key;
            pev.value = value;
            pev.device = device;
            ecl.executeEvent(pev);
            if (!pev.isConsumed()) {
            }
        }
    }

    @SuppressWarnings("unchecked" )
    private PolicyEventConsumerList getOrCreateConsumerList(String triggerName)
    {

        // Locking the table makes the check and the put atomic, so two callers cannot each create
        // a list for the same name.
        synchronized (eventTable) {
            PolicyEventConsumerList ecl = getConsumerList(triggerName);
            if (ecl == null) {
                log.debug("Create consumer List : " + triggerName);
                ecl = new PolicyEventConsumerList();
                eventTable.put(triggerName, ecl);
            }
            return ecl;
        }
    }

    private PolicyEventConsumerList getConsumerList(String triggerName)
    {

        return eventTable.get(triggerName);
    }

    public void onMessage(Message mess)
    {
        try {
            // Messages whose type is neither value below are ignored. A JMS failure while reading
            // properties is logged and the message is dropped.
            int type = mess.getIntProperty("type");
            if (type == 3) {
                // Trigger
                Properties properties = SDKTriggerPropertiesHelper.extractProperties(mess);
                String triggerName = mess.getStringProperty("triggerName");
                executeTrigger(triggerName, properties);
            } else if (type == 5) {
                // Threshold
                mess.getStringProperty("ownerId");
                String gaugeName = mess.getStringProperty("gaugeName");
                mess.getLongProperty("gaugeTime");
                String gaugeDevice = mess.getStringProperty("gaugeDevice");
                double gaugeValue = mess.getDoubleProperty("gaugeValue");
                executeGauge(gaugeName, gaugeDevice, gaugeValue);
            }
        } catch (JMSException e) {
            log.error("JMS Error", e);
        }
    }

    /**
     * Builds a header with the owner type and id, then one table row per event name, with that
     * name's consumers in a nested table.
     */
    public String debugEnventHandlerHTML()
    {
        StringBuffer buffer = new StringBuffer("Event for : " + this.getOwnerType() + " - " + this.getOwnerId());
        buffer.append("\n");
        buffer.append("<TABLE>");
        for (Enumeration en = this.eventTable.keys(); en.hasMoreElements();) {
            buffer.append("<TR>");
            buffer.append("<TD>");
            String k = (String) en.nextElement();
            buffer.append(k);
            buffer.append("</TD>");
            buffer.append("<TD>");
            PolicyEventConsumerList list = this.eventTable.get(k);
            displayListAsHTML(buffer, list);
            buffer.append("</TD>");
            buffer.append("</TR>");
        }
        buffer.append("</TABLE>");
        return buffer.toString();
    }

    @SuppressWarnings("unchecked" )
    private void displayListAsHTML(StringBuffer buffer, PolicyEventConsumerList list)
    {
        buffer.append("<TABLE>");
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            buffer.append("<TR>");
            PolicyEventConsumer c = (PolicyEventConsumer) iter.next();
            buffer.append("<TD>" + c.getTag() + "</TD>");
            buffer.append("<TD>" + c.getPriority() + "</TD>");
            buffer.append("<TD>" + c.getOwnerUri() + "</TD>");
            buffer.append("<TD>" + c.getDescription() + "</TD>");
            buffer.append("</TR>");
        }
        buffer.append("</TABLE>");
    }
}
