package com.vmware.o11n.messaging.policy;

import ch.dunes.messaging.EventMessageHelper;
import ch.dunes.workflow.engine.mbean.notification.jms.AbstractJmsMessagePublisher;

import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * Publishes the plug-in triggers, gauges, watcher events and custom events on the policy event bus
 * (topic PolicyEventBusTopic), where the policies (PolicyItemHandler), the waiting scripts
 * (TriggerEventWaiting) and the waiting workflows read them. The messages are those of
 * EventMessageHelper, sent non-persistent with the priorities and the 10 minute expiry of the SDK's
 * JMSMessageHelper. JMS failures reach the caller as Spring JmsException.
 */
public class PolicyNotificationCenter extends AbstractJmsMessagePublisher implements IPolicyNotificationCenter {

    private static final Logger log = LoggerFactory.getLogger(PolicyNotificationCenter.class);

    public static final String TOPIC_NAME = "PolicyEventBusTopic";

    /**
     * This is ten minutes in milliseconds (600000 = 10 × 60 × 1000). Messages left unread longer
     * than this are dropped by the broker.
     */
    private static final long TIME_TO_LIVE = 600000L;

    public PolicyNotificationCenter(ConnectionFactory connectionFactory) {
        super(connectionFactory, TOPIC_NAME);
    }

    @Override
    protected void customizeJmsTemplate(JmsTemplate template) {
        // This makes the template treat destination names as topics, so every subscriber gets each
        // event instead of a single queue consumer.
        template.setPubSubDomain(true);
    }

    @Override
    public void pushTrigger(String id, String type, String triggerName, Properties additionalProperties) {
        // Priority 9 is the JMS maximum, so triggers and custom events rank above the 5 given to
        // gauges and watcher events.
        publish(session -> EventMessageHelper.createTriggerEventMessage(session, type, id, triggerName,
                additionalProperties), 9);
    }

    @Override
    public void pushGauge(String id, String type, String gaugeName, String deviceName, Double gaugeValue) {
        publish(session -> EventMessageHelper.createGaugeEventMessage(session, type, id, gaugeName, deviceName,
                gaugeValue), 5);
    }

    /**
     * The id is the watcher's, which is the id of the workflow run waiting for it.
     */
    @Override
    public void pushWatcherEvent(String id, String moduleName, Properties properties) {
        publish(session -> EventMessageHelper.createWatcherConditionReachedMessage(session, moduleName, id,
                properties), 5);
    }

    /**
     * A custom event is a trigger whose owner is its source (type, e.g. "internal"), named by its key:
     * a script waits for it with System.waitCustomEventUntil(type, key, date).
     */
    @Override
    public void postCustomEvent(String type, String key, Properties properties) {
        log.debug("--postCustomEvent(" + type + "," + key + ")");
        // The type is passed as both type and id, so the event's owner is its source.
        publish(session -> EventMessageHelper.createTriggerEventMessage(session, type, type, key, properties), 9);
    }

    private void publish(MessageCreator creator, int priority) {
        getJsmTemplate().execute((session, producer) -> {
            // This send overload sets delivery mode, priority and expiry per message.
            // NON_PERSISTENT events are lost if the broker stops before delivery.
            producer.send(creator.createMessage(session), DeliveryMode.NON_PERSISTENT, priority, TIME_TO_LIVE);
            return null;
        });
    }
}
