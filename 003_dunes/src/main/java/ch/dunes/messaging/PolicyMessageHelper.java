/*
 * Builds JMS messages for object changes, errors, workflow execution and input answers, admin
 * notices and workflow wake-up signals. Each factory starts from a text or object message made by
 * the given Session, sets a fixed integer "type" property plus its own identifying properties,
 * picks a JMS priority and non-persistent delivery, and returns the message for the caller to
 * send. The three createObjectChangedMessage overloads chain: the seven-argument one always puts
 * the value in the body, and the nine-argument one adds the requesting principal on top of the
 * eight-argument one. The wake-up messages share two private capsules that differ only in their
 * type code.
 */
package ch.dunes.messaging;

import java.io.Serializable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyMessageHelper implements MessagingConstants {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(PolicyMessageHelper.class);

    /**
     * This overload always puts the value in the body.
     */
    public static Message createObjectChangedMessage(Session ts, String objectId, String operation, String target,
                                                     Serializable value, String originatorSessionId, String clientId) throws JMSException {
        return createObjectChangedMessage(ts, objectId, operation, target, value, originatorSessionId, true, clientId);
    }

    public static Message createObjectChangedMessage(Session ts, String objectId, String operation, String target,
                                                     Serializable value, String originatorSessionId, boolean addValueToMessage, String clientId) throws JMSException {
        ObjectMessage result = ts.createObjectMessage();
        // Define Headers
        result.setIntProperty("type", 100);
        result.setStringProperty("ownerId", objectId);

        // Define userproperties
        result.setStringProperty("changeType", operation);
        // objectType is the value's simple class name, so a java.util.HashMap value gives HashMap.
        // It is set even when the value is left out of the body, and it is omitted for a null
        // value.
        if (value != null && value.getClass() != null) {
            result.setStringProperty("objectType", value.getClass().getSimpleName());
        }
        result.setStringProperty("changeTarget", target);
        result.setStringProperty("originatorSessionId", originatorSessionId);
        result.setStringProperty("ClientID", clientId);
        // With addValueToMessage false the body is explicitly empty, so receivers get the change
        // notice without the object.
        if (!addValueToMessage) {
            result.setObject(null);
        } else {
            if (!(value instanceof Serializable) && value != null) {
                LOGGER.error("Cannot serialize object : " + value + " [" + value.getClass().getName() + "]");
                throw new JMSException(value.getClass().getName() + " is not serializable");
            }
            // setObject serializes the value at once, so a nested field that cannot be serialized
            // fails here. The cause's message is carried into a new JMSException, while its stack
            // trace goes only to the log.
            try {
                result.setObject(value);
            } catch (Exception ex) {
                LOGGER.error("Cannot set object : " + value + " [" + value.getClass().getName() + "]", ex);
                throw new JMSException(ex.getMessage());
            }
        }
        // Priority 4 is the JMS default priority.
        result.setJMSPriority(4);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createObjectChangedMessage(Session ts, String objectId, String operation, String target,
                                                     Serializable value, String originatorSessionId, String principal, boolean addValueToMessage, String clientId) throws JMSException {
        Message result = createObjectChangedMessage(ts, objectId, operation, target, value, originatorSessionId,
                addValueToMessage, clientId);
        // The principal is added as RequestorID after the base message is built; everything else
        // matches the eight-argument overload.
        result.setStringProperty("RequestorID", principal);
        return result;
    }

    public static Message createErrorMessage(Session ts, String objectId, int code, String kind, String message)
            throws JMSException {
        // The error description is the body and is left empty when null; kind and code travel as
        // properties.
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 30);
        result.setStringProperty("ownerId", objectId);

        // Define userproperties
        result.setStringProperty("errKind", kind);
        result.setIntProperty("errCode", code);
        if (message != null) {
            result.setText(message);
        }
        // This is the top JMS priority, so the provider may deliver the message ahead of
        // lower-priority messages waiting on the same destination.
        result.setJMSPriority(9);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createExecuteWorkflowMessage(Session ts, Serializable value) throws JMSException {
        // The workflow request travels only in the body, with no owner or other properties to
        // select on.
        ObjectMessage result = ts.createObjectMessage();
        // Define Headers
        result.setIntProperty("type", 120);
        if (!(value instanceof Serializable) && value != null) {
            LOGGER.error("Cannot serialize object : " + value + " [" + value.getClass().getName() + "]");
            throw new JMSException(value.getClass().getName() + " is not serializable");
        }
        try {
            result.setObject(value);
        } catch (Exception ex) {
            LOGGER.error("Cannot set object : " + value + " [" + value.getClass().getName() + "]", ex);
            throw new JMSException(ex.getMessage());
        }
        result.setJMSPriority(9);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createWorkflowInputAnsweredMessage(Session ts, String wfInputId, String wfTokenId)
            throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 121);
        // ownerId holds the token ID here, not the input ID, which goes in wfInputId.
        result.setStringProperty("ownerId", wfTokenId);

        // Define userproperties
        result.setStringProperty("wfInputId", wfInputId);
        result.setJMSPriority(4);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createAdminMessage(Session ts, int mode, String text, String originatorSessionId, String clientId)
            throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 301);

        // Define userproperties
        result.setIntProperty("adminMessageMode", mode);
        result.setStringProperty("originatorSessionId", originatorSessionId);
        result.setStringProperty("ClientID", clientId);
        // Priority is 8. The text body is set after the headers, and only when it is not null.
        result.setJMSPriority(8);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        if (text != null) {
            result.setText(text);
        }
        return result;
    }

    /**
     * Gives type 122 with signalType 310. The other wake-up methods pair 122 or 123 with 310, 311
     * or 312 in the same way, so the watcher in-the-past variant gives type 123 and signalType
     * 311.
     */
    public static Message createWorkflowWakeupTimerSignalMessage(Session ts, String ownerId) throws JMSException {
        Message result = createWorkflowWakeupSignalCapsule(ts, ownerId);
        // Define userproperties
        result.setIntProperty("signalType", 310);
        return result;
    }

    public static Message createWorkflowWakeupTimerSignalInThePastMessage(Session ts, String ownerId)
            throws JMSException {
        Message result = createWorkflowWakeupSignalInThePastCapsule(ts, ownerId);
        // Define userproperties
        result.setIntProperty("signalType", 310);
        return result;
    }

    public static Message createWorkflowWakeupWatcherSignalMessage(Session ts, String ownerId) throws JMSException {
        Message result = createWorkflowWakeupSignalCapsule(ts, ownerId);
        // Define userproperties
        result.setIntProperty("signalType", 311);
        return result;
    }

    public static Message createWorkflowWakeupWatcherSignalInThePastMessage(Session ts, String ownerId)
            throws JMSException {
        Message result = createWorkflowWakeupSignalInThePastCapsule(ts, ownerId);
        // Define userproperties
        result.setIntProperty("signalType", 311);
        return result;
    }

    public static Message createWorkflowWakeupUserInteractionSignalMessage(Session ts, String ownerId)
            throws JMSException {
        Message result = createWorkflowWakeupSignalCapsule(ts, ownerId);
        // Define userproperties
        result.setIntProperty("signalType", 312);
        return result;
    }

    public static Message createWorkflowWakeupUserInteractionSignalInThePastMessage(Session ts, String ownerId)
            throws JMSException {
        Message result = createWorkflowWakeupSignalInThePastCapsule(ts, ownerId);
        // Define userproperties
        result.setIntProperty("signalType", 312);
        return result;
    }

    /**
     * Shared base for wake-up signals: an empty text message addressed by ownerId with priority 4,
     * to which callers add signalType.
     */
    private static Message createWorkflowWakeupSignalCapsule(Session ts, String ownerId) throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 122);
        result.setStringProperty("ownerId", ownerId);
        result.setJMSPriority(4);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    /**
     * Same as the capsule above except for type 123, which the InThePast methods use.
     */
    private static Message createWorkflowWakeupSignalInThePastCapsule(Session ts, String ownerId) throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 123);
        result.setStringProperty("ownerId", ownerId);
        result.setJMSPriority(4);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }
}
