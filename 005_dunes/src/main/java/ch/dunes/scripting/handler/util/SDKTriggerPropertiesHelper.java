package ch.dunes.scripting.handler.util;

import java.util.Enumeration;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads the properties of a trigger message: each one travels as a string message property whose
 * name is the property key prefixed by "SDK_".
 */
public final class SDKTriggerPropertiesHelper {

    public static final String PREFIX = "SDK_";

    private SDKTriggerPropertiesHelper() {
    }

    public static Properties extractProperties(Message message) throws JMSException {
        Properties properties = new Properties();
        Enumeration<?> names = message.getPropertyNames();
        while (names.hasMoreElements()) {
            // JMS property names are strings.
            String name = (String) names.nextElement();
            // Names without the prefix are ignored, and the prefix is cut off: "SDK_host" becomes
            // the key "host".
            if (name.startsWith(PREFIX)) {
                String value = message.getStringProperty(name);
                // Null values are skipped, since Properties cannot hold null.
                if (value != null) {
                    properties.setProperty(name.substring(PREFIX.length()), value);
                }
            }
        }
        return properties;
    }
}
