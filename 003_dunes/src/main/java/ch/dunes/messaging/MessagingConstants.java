package ch.dunes.messaging;

/**
 * Marker of the classes that build the server's JMS messages; the message type codes they set
 * in the "type" property are listed in each builder.
 */
public interface MessagingConstants {
}
