package ch.dunes.vso.sdk.jms;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.messaging.EventMessageHelper;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal jms messages helper class.
 */
public class JMSMessageHelper {

	/**
	 * Shared by every static helper below; only failures to build or publish a message are logged
	 * here.
	 */
	private static Logger s_log = LoggerFactory.getLogger(JMSMessageHelper.class);

	/**
	 * Generate a trigger event. This type of message will not be stored on 
	 * message server.
	 * TODO there is no check for owner type and Id, this should be on API side
	 * @param jmsPublisher The message publisher
	 * @param type The owner type of trigger
	 * @param id   A unique id for the owner
	 * @param triggerName The name of the trigger event
	 * @param properties	Additional properties for trigger
	 */
	public static void generateTriggerEventMessage(LocalPublisher jmsPublisher, String type, String id,
			String triggerName, Properties properties) {
		// A null publisher means messaging is not connected, so the event is silently dropped
		// instead of failing the caller.
		if (jmsPublisher != null) {
			try {
				// creating a messages is an expensive operation, we do this only if needed 
				Message mess = EventMessageHelper.createTriggerEventMessage(jmsPublisher.getSession(),
								type, id, triggerName, properties);
				// Non-persistent delivery with priority 9, the highest JMS priority, so triggers
				// overtake other events; the message expires after 600000 ms, which is 10 minutes.
				jmsPublisher.publish(mess, javax.jms.DeliveryMode.NON_PERSISTENT,
						9, 600000L);
			} catch (JMSException e) {
				// Publishing is best effort: a JMS failure is logged and swallowed so the caller
				// never sees it.
				s_log.error("Cannot write JMS message : " + e);
			}
		}
	}

	/**
	 * Generate a gauge event with a numeric value. This type of message will not be stored on 
	 * message server.
	 * @param jmsPublisher The message publisher
	 * @param type The owner type of gauge
	 * @param id   A unique id for the owner
	 * @param gaugeName The name of a gauge event
	 * @param device The name of the device (Disk name for example)
	 * @param value The numerical value of the gauge
	 */
	public static void generateGaugeEventMessage(LocalPublisher jmsPublisher, String type, String id, String gaugeName,
			String device, Double value) {

		if (jmsPublisher != null) {
			try {

				// creating a messages is an expensive operation, we do this only if needed 
				Message mess = EventMessageHelper.createGaugeEventMessage(jmsPublisher.getSession(), type, id, gaugeName, device,
						value);
				// Priority 5 is one above the JMS default of 4; like the other events it is
				// non-persistent and expires after 10 minutes.
				jmsPublisher.publish(mess, javax.jms.DeliveryMode.NON_PERSISTENT, 5, 600000L);
			} catch (JMSException e) {
				s_log.error("Cannot write JMS message : " + e);
			}
		}
	}

	/**
	 * Generate a module error message.
	 * @param jmsPublisher The message publisher
	 * @param moduleName The name of the module
	 * @param text		The error text
	 * @param code Numeric error code
	 */
	public static void generateModuleErrorMessage(LocalPublisher jmsPublisher, String moduleName, String text, int code) {
		if (jmsPublisher != null) {
			try {
				
				Message mess = EventMessageHelper.createModuleErrorMessage(jmsPublisher.getSession(), moduleName, text, code);
				// Same delivery settings as gauges: non-persistent, priority 5, 10 minute expiry.
				jmsPublisher.publish(mess, javax.jms.DeliveryMode.NON_PERSISTENT, 5, 600000L);
				
			} catch (JMSException e) {
				s_log.error("Cannot write JMS message : " + e);
			}
		}
	}

	/**
	 * Generate a text message. This type of message will not be stored on message server
	 * @param jmsPublisher The message publisher
	 * @param moduleName  The name of the module
	 * @param text   A text message for the module
	 */
	public static void generateTextMessage(LocalPublisher jmsPublisher, String moduleName, String text) {
		// Here the null check sits inside the try, but the result is the same: nothing is sent and
		// nothing is thrown when the publisher is null.
		try {
			if (jmsPublisher != null) {
				Message mess = EventMessageHelper.createModuleTextMessage(jmsPublisher.getSession(), moduleName, text);
				// Priority 1 puts plain text messages below every other event type sent by this
				// helper.
				jmsPublisher.publish(mess, javax.jms.DeliveryMode.NON_PERSISTENT,
						1, 600000L);
			}
		} catch (JMSException e) {
			s_log.error("Cannot write JMS message : " + e);
		}
	}

	/**
	 * Generate a watcher message.
	 * @param jmsPublisher The message publisher
	 * @param moduleName The name of the module
	 * @param watcherId Optional sub-id for watchers
	 * @param properties Additional key-value pairs for user data
	 */
	public static void generateWatcherConditionReachedMessage(LocalPublisher jmsPublisher, String moduleName,
			String watcherId, Properties properties) {
		if (jmsPublisher != null) {
			try {
				Message mess = EventMessageHelper.createWatcherConditionReachedMessage(jmsPublisher.getSession(),
						moduleName, watcherId, properties);
				// Watcher events share the gauge settings: non-persistent, priority 5, 10 minute
				// expiry.
				jmsPublisher.publish(mess, javax.jms.DeliveryMode.NON_PERSISTENT, 5, 600000L);

			} catch (JMSException e) {

				s_log.error("Cannot write JMS message : " + e);
			}
		}
	}
}
