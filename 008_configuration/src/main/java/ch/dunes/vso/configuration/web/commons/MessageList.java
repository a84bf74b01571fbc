package ch.dunes.vso.configuration.web.commons;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclass of ArrayList for holding messages
 * Message class contains information on the type of message, as well
 * as the message to display
 */
public class MessageList extends ArrayList<Message> {
    private static final long serialVersionUID = -7693862565483328937L;

    /**
     * Add a message to the list
     * @param type Type of message
     * @param message Message text
     */
    public void add(String type,String message)
    {
        Message msg = new Message(type,message);
        // Need to make sure no duplicates
        if (!contains(msg)) {
            push(msg);
        }
    }

    /**
     * Pop the first message from the list. Removes it.
     * @return Message
     */
    public Message pop()
    {
        if (size() == 0)
        {
            // Returns null on an empty list instead of throwing.
            return(null);
        }
        return(this.remove(0));
    }

    /**
     * Push a message onto the list.
     * @param message Message to push onto list
     */
    public void push(Message message)
    {
        this.add(message);
    }

    /**
     * Add a message to the list
     * @param message Message to add
     * @return True
     */
    public boolean add(Message message)
    {
        // Inserts at index 0, which changes the usual ArrayList add order; push uses this too.
        this.add(0, message);
        return(true);
    }

    /**
     * Get an iterator for this list
     * @return Iterator
     */
    public Iterator<Message> popIterator()
    {
        return(new MessageIterator(this));
    }
}
