/*
 * Builds JMS messages for SDK element changes and SDK module text, tagging both with the SDK
 * session ID. Element changes carry the changed object serialized in the body, and module messages
 * carry text.
 */
package ch.dunes.messaging;

import java.io.Serializable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.LoggerFactory;

public class SDKMessageHelper implements MessagingConstants {

    public static Message createSDKElementChangedMessage(String sessionID, Session ts, String elementId,
                                                         String elementType, String operation, Serializable value) throws JMSException {
        ObjectMessage result = ts.createObjectMessage();
        // Define Headers
        result.setIntProperty("type", 200);
        result.setStringProperty("sdkSessionId", sessionID);
        result.setStringProperty("ownerId", elementId);
        result.setStringProperty("ownerType", elementType);

        // Define userproperties
        result.setStringProperty("changeType", operation);
        // Errors are logged under the PolicyMessageHelper logger, not one for this class.
        if (!(value instanceof Serializable) && value != null) {
            LoggerFactory.getLogger(PolicyMessageHelper.class).error("Cannot serialize object : " + value + " [" + value.getClass().getName() + "]");
            throw new JMSException(value.getClass().getName() + " is not serializable");
        }

        try {
            // setObject serializes the value immediately. Any failure, such as a nested field that
            // cannot be serialized, becomes a JMSException that carries only the cause's message.
            result.setObject(value);
        } catch (Exception ex) {
            LoggerFactory.getLogger(PolicyMessageHelper.class).error("Cannot set object : " + value + " [" + value.getClass().getName() + "]", ex);
            throw new JMSException(ex.getMessage());
        }
        result.setJMSPriority(4);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createSDKMessage(String sessionID, Session ts, String moduleName, String elementId,
                                           String elementType, int code, String message) throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 210);
        // Owner properties are omitted when null rather than set, so a selector testing ownerId IS
        // NULL matches such messages.
        if (elementId != null) {
            result.setStringProperty("ownerId", elementId);
        }
        if (elementType != null) {
            result.setStringProperty("ownerType", elementType);
        }
        result.setStringProperty("sdkSessionId", sessionID);
        // Define userproperties
        result.setStringProperty("sdkModuleName", moduleName);
        // The code argument is stored as logSeverity, not as an error code.
        result.setIntProperty("logSeverity", code);
        if (message != null) {
            result.setText(message);
        }
        result.setJMSPriority(1);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

}
