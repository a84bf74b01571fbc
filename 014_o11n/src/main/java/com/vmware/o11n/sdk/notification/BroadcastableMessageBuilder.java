package com.vmware.o11n.sdk.notification;

import ch.dunes.model.workflow.WorkflowToken;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Serializable;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Broadcast message builder utility
 * 
 */
public final class BroadcastableMessageBuilder {

	private static final ObjectMapper mapper = new ObjectMapper();
	private static final Logger LOG = LoggerFactory.getLogger(BroadcastableMessageBuilder.class);


	
	/**
	 * Builds the broadcastable instance of the provided message
	 * 
	 * @return the broadcastable instance of the provided message
	 */
	public static String build(Message message) {

		// Copies the JMS id, the timestamp and every message property. On JMSException this logs
		// and returns null instead of a payload.
		NotificationMessage msg = new NotificationMessage();
		try {
			msg.setId(message.getJMSMessageID());
			msg.setTimestamp(message.getJMSTimestamp());
			Enumeration<?> properties = message.getPropertyNames();
			while (properties.hasMoreElements()) {
				String name = (String) properties.nextElement();
				Object value = message.getObjectProperty(name);
				msg.getProperties().put(name, value);
			}

			// as we are in workflow tokens context, it would be best to fetch the global state
			if (message instanceof ObjectMessage) {
				ObjectMessage objMessage = (ObjectMessage) message;
				Serializable object = objMessage.getObject();
				if (object instanceof WorkflowToken) {
					WorkflowToken token = (WorkflowToken) object;
					if (token != null) {
						msg.getProperties().put("tokenGlobalState", token.getGlobalState());
					}
				}
			}

		} catch (JMSException e) {
			LOG.error("Error processing JMS message", e);
			return null;
		}

		return format(buildJson(msg));
	}
	
	/**
	 * Builds the broadcastable instance of the provided string
	 * 
	 * @return the broadcastable instance of the provided string
	 */	
	public static String build(String message) {
		// An empty string is used as the JSON field name.
		return build("", message);
	}
	
	/**
	 * Builds the broadcastable instance of the provided value
	 * 
	 * @return the broadcastable instance of the provided value
	 */	
	public static String build(String fieldName, String message) {
		ObjectNode node = mapper.createObjectNode();
		node.put(fieldName, message);
		return format(node.toString());
	}
	
	/**
	 * 
	 * Do not create new instances of this class
	 */
	private BroadcastableMessageBuilder() {
		
	}
	
	/**
	 * Formats the input message to broadcastable format
	 * 
	 * @param message the original message
	 * @return a formatted message for broadcasting
	 */
	private static String format(String message) {
		// Frame: line separator, character count, line separator, payload. Example with "\n": "{}"
		// becomes "\n2\n{}". Null or blank input becomes the separator followed by "0" and no
		// payload. The count is String.length(), not bytes.
		StringBuilder sb = new StringBuilder(Constants.NEWLINE);

		if (StringUtils.hasText(message)) {
			sb.append(message.length()).append(Constants.NEWLINE).append(message);
		} else {
			sb.append("0");
		}

		return sb.toString();
	}
	
	/**
	 * Translates the object to the equivalent JSON
	 * @param obj the object to be translated in JSON
	 * @return the JSON translation of the input object
	 */
	private static String buildJson(Object obj) {
		// Serialization goes through Jackson's bean mapping of the message object.
		JsonNode jsonNode = mapper.valueToTree(obj);
		return jsonNode.toString();
	}
}
