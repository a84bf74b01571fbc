/*
 * Static factories build JMS messages for trigger, gauge, module and watcher events from a
 * caller's Session. Each one sets a fixed integer "type" property, the owner or module
 * identifiers, a JMS priority and non-persistent delivery, and returns the message unsent.
 */
package ch.dunes.messaging;

import java.util.Enumeration;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

public class EventMessageHelper implements MessagingConstants {

    public static Message createTriggerEventMessage(Session ts, String type, String id, String triggerName,
                                                    Properties properties) throws JMSException {
        // The message is a plain Message with no body, and all data travels in properties, which
        // JMS selectors can match.
        Message result = ts.createMessage();
        // Define Headers
        result.setIntProperty("type", 3);
        result.setStringProperty("ownerId", id);
        result.setStringProperty("ownerType", type);
        result.setStringProperty("triggerName", triggerName);
        if (properties != null) {
            // Each key is copied with an SDK_ prefix, so key host with value srv1 becomes property
            // SDK_host=srv1. keys() lists only the table's own entries, not its defaults, and a
            // non-String key fails the cast with ClassCastException.
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String realKey = "SDK_" + key;
                result.setStringProperty(realKey, properties.getProperty(key));
            }
        }
        // JMS priorities run from 0 to 9. This one is 5, above the gauge and module text messages
        // at 1 and below the module error and watcher messages at 9.
        result.setJMSPriority(5);
        // Non-persistent delivery means the provider may drop the message if it fails before
        // delivery.
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createGaugeEventMessage(Session ts, String type, String id, String gaugeName, String device,
                                                  Double value) throws JMSException {
        Message result = ts.createMessage();
        // Define Headers
        result.setIntProperty("type", 5);
        result.setStringProperty("ownerId", id);
        result.setStringProperty("ownerType", type);
        // The time is stamped when the message is created, not when it is sent.
        result.setLongProperty("gaugeTime", System.currentTimeMillis());
        result.setStringProperty("gaugeName", gaugeName);
        if (device != null) {
            result.setStringProperty("gaugeDevice", device);
        }
        // The Double is unboxed here, so a null value throws NullPointerException.
        result.setDoubleProperty("gaugeValue", value);
        result.setJMSPriority(1);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createModuleErrorMessage(Session ts, String moduleName, String text, int code)
            throws JMSException {
        // The error text goes in the body and is left empty when text is null; errCode travels as
        // a property.
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 220);
        // Define userproperties
        result.setStringProperty("sdkModuleName", moduleName);
        result.setIntProperty("errCode", code);
        if (text != null) {
            result.setText(text);
        }
        result.setJMSPriority(9);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createModuleTextMessage(Session ts, String moduleName, String text) throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 210);
        // Define userproperties
        result.setStringProperty("sdkModuleName", moduleName);
        if (text != null) {
            result.setText(text);
        }
        result.setJMSPriority(1);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createWatcherConditionReachedMessage(Session ts, String moduleName, String watcherId,
                                                               Properties properties) throws JMSException {
        // Only the module name and watcher ID are set, and the message body stays empty.
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 221);
        // Define userproperties
        result.setStringProperty("sdkModuleName", moduleName);
        result.setStringProperty("sdkWatcherId", watcherId);
        result.setJMSPriority(9);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

}
