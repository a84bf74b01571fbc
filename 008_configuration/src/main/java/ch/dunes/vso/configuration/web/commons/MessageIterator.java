package ch.dunes.vso.configuration.web.commons;

import java.util.Iterator;

/**
 * Iterator for message list
 */
public class MessageIterator implements Iterator<Message>{

    private MessageList ml;

    /**
     * Constructor
     * @param messageList List to get iterator for
     */
    public MessageIterator(MessageList messageList)
    {
        this.ml = messageList;
    }

    /**
     * Returns true if the list has more elements
     * @return True if list contains more elements
     */
    public boolean hasNext() {
        // Size decides this, so anything added during iteration is also returned.
        return(ml.size() >  0);
    }

    /**
     * Get the next Message in the list iterator
     * @return Message in list
     */
    public Message next() {
        return(ml.pop());
    }

    /**
     * Removes the next element
     */
    public void remove() {
        ml.pop();
    }
}
