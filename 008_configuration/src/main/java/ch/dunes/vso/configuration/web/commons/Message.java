package ch.dunes.vso.configuration.web.commons;

/**
 * Message class
 */
public class Message {
    private String type;
    private String message;

    public static String NOTICE="notice";
    public static String ERROR="error";
    public static String WARNING="warning";
    public static String INFO="info";

    /**
     * Default constructor
     */
    public Message() {
    }

    /**
     * Constructor
     * @param type Type of message
     * @param message Text of message
     */
    public Message(String type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Get the type of message
     * @return Type of message
     */
    public String getType() {
        return type;
    }

    /**
     * Set the type of message
     * @param type Type of message
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get the text of the message
     * @return Text of message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set the text of the message
     * @param message Text of message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null-safe string compare: two nulls are equal, null against a value is not.
     */
    private boolean eq(String msg1, String msg2)
    {
        if (msg1 == msg2)
        {
            return(true);
        }
        if (msg1 == null)
        {
            return(false);
        }
        return(msg1.equals(msg2));
    }

    public boolean equals(Message message)
    {
        // Type is compared by reference, so equal type strings from different instances do not
        // match; the message text uses value equality.
        return((message.getType() == this.getType()) && eq(message.getMessage(),this.getMessage()));
    }

    @Override
    public boolean equals(Object message)
    {
        if (!(message instanceof Message))
        {
            return(false);
        }
        return(this.equals((Message) message));
    }

    @Override
    public int hashCode()
    {
        int hc1=0;
        int hc2=0;

        if (type != null) {
            hc1 = type.hashCode();
        }
        if (message != null) {
            hc2 = message.hashCode();
        }
        // Precedence makes this (hc1 * 4) ^ hc2; a null field adds 0.
        return(hc1 * 4 ^ hc2);
    }

    public String toString() {
        return this.type+": "+this.message;
    }
}
