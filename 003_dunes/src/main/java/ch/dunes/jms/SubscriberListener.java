package ch.dunes.jms;

import javax.jms.ExceptionListener;
import javax.jms.MessageListener;

/**
 * Listener for JMS messages and connection exceptions.
 * 
 *  
 */
public interface SubscriberListener
    extends MessageListener, ExceptionListener
{

}
