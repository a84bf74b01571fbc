/*
 * Blocks a caller until a trigger message with a matching owner id and trigger name arrives on the
 * PolicyEventBusTopic subscription, or until a timeout or end date passes. waitCustomEvent
 * connects the subscriber and polls m_state in short random sleeps until it leaves WAITING, then
 * disconnects. onMessage runs on the JMS side and moves the state to RECEIVED with the built
 * event, or to CANCELED on a JMS error. m_state is the only signal between the listener and the
 * waiting loop, and each instance can wait only once.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.jms.LocalSubscriber;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.scripting.handler.util.SDKTriggerPropertiesHelper;
import ch.dunes.util.ThreadHelper;

import java.util.Calendar;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerEventWaiting implements MessageListener
{
   private static final String TOPIC_NAME = null;
   public final int STATE_VIRGINE = 0;
   public final int STATE_WAITING = 1;
   public final int STATE_RECEIVED = 2;
   public final int STATE_TIMEOUT = -1;
   public final int STATE_CANCELED = -2;
   
   private PolicyEventTrigger m_event;
   protected Logger log = LoggerFactory.getLogger(this.getClass());
   private LocalSubscriber m_eventBusSubscriber = new LocalSubscriber( "PolicyEventBusTopic", this);
	private String m_triggerName;
	private String m_id;
	private long m_timeout;
	private int m_state = STATE_VIRGINE;
	private long m_start;
	private JMSException m_error;
	private Calendar m_endDate;
    
	/**
	 * Timeout mode: null names or ids and negative timeouts are rejected, and m_endDate stays
	 * null.
	 */
	public TriggerEventWaiting( String id, String triggerName, long timeoutMili )
   {
		m_triggerName = triggerName;
		m_id = id;
		m_timeout = timeoutMili;
		if( m_triggerName == null ){
			throw new IllegalArgumentException( "eventName == null" );
		}
		if( m_id == null ){
			throw new IllegalArgumentException( "id == null" );
		}
		if( timeoutMili < 0 ){
			throw new IllegalArgumentException( "timeoutMili < 0" );
		}
	}
	
	/**
	 * End-date mode: m_timeout stays 0, so checkTimeout uses the calendar branch.
	 */
	public TriggerEventWaiting( String id, String triggerName, Calendar calendar )
	{
		m_triggerName = triggerName;
		m_id = id;
		m_endDate = calendar;
		if( m_triggerName == null ){
			throw new IllegalArgumentException( "eventName == null" );
		}
		if( m_id == null ){
			throw new IllegalArgumentException( "id == null" );
		}
		if( m_endDate == null ){
			throw new IllegalArgumentException( "calendar == null" );
		}
    
	}

	public PolicyEventTrigger waitCustomEvent() throws JMSException, InterruptedException
   {
		boolean isInterrupted = false;
		// Any state other than VIRGINE means a wait has already started, so a second call fails.
		if( m_state != STATE_VIRGINE ){
			throw new IllegalStateException("Already used");
		}
		m_state = STATE_WAITING;
		// The subscriber is connected before the loop so that messages arriving during the wait
		// are seen; the timeout clock starts after connecting.
		connectJms();
		m_start = System.currentTimeMillis();
		boolean result = false;
		while( m_state == STATE_WAITING ){
			try {
				ThreadHelper.randomSleep( 150L );
				checkTimeout();
			} catch( InterruptedException e ) {
				// An interrupt cancels the wait, so the loop ends; InterruptedException is
				// rethrown only after disconnecting.
				isInterrupted = true;
				cancel();
			}
		}
		disconnectJms();
		if( isInterrupted ){
			throw new InterruptedException("Interrupted");
		}
		result = m_state == STATE_RECEIVED;
		// A JMS error recorded by the listener is thrown after disconnecting; otherwise m_event is
		// returned, which is null after a timeout or cancel.
		if( m_error != null ){
			throw m_error;
		}
		return m_event;
   }
    
	private void connectJms()
	{
		m_eventBusSubscriber.connect();
	}

	private void disconnectJms()
	{
		m_eventBusSubscriber.disconnect();
	}

	private void checkTimeout()
	{
		boolean cont = true;
		long now = System.currentTimeMillis();
		// For example, with timeout 5000, start 1000 and now 6001, the elapsed time is 5001, which
		// is over 5000, so the wait ends.
		if( m_timeout > 0 && (now - m_start) > m_timeout ){
			//Timeout mode
			cont = false;
		}else{
			//Endate mode
			Calendar cal = Calendar.getInstance();
			if( cal.after(m_endDate) ){
				cont = false;
			}
		}
		// A RECEIVED state is never turned into TIMEOUT, and cancel below keeps it the same way.
		if( !cont && m_state != STATE_RECEIVED) m_state = STATE_TIMEOUT;
	}

	public void cancel()
	{
		if( m_state != STATE_RECEIVED ){
			m_state = STATE_CANCELED;
		}
	}

	protected void received(Properties prop)
	{
		m_event = new PolicyEventTrigger(m_triggerName, prop );
		m_state = STATE_RECEIVED;
	}

	/**
	 * Only messages with type 3, a matching ownerId and a matching triggerName are accepted; all
	 * others are ignored.
	 */
	public void onMessage(Message mess)
	{
		try {
			int type = mess.getIntProperty("type");
			// type 3: trigger message on the policy event bus
			if( type == 3 ){
				String id = mess.getStringProperty("ownerId");
				String triggerName = mess.getStringProperty("triggerName");
				if( triggerName != null && id != null && id.equals(m_id) && triggerName.equals(m_triggerName) ){
					received( SDKTriggerPropertiesHelper.extractProperties(mess) );
				}
			}
		} catch( JMSException e ) {
			m_error = e;
			log.error("JMS Error", e );
			// Cancelling ends the waiting loop, which then rethrows m_error.
			m_state = STATE_CANCELED;
		}

	}
   
   
}
