/*
 * Queues script execution units and runs them on a background runner thread, or runs them at once
 * on the caller's thread. The executeLater overloads append units to a shared Vector. The run loop
 * polls hasNextScriptUnit and nextScriptUnit, oldest unit first, and passes each unit to
 * executeUnit. start must be called before queued units are processed, and stop only clears the
 * flag the loop checks. executeAndWait bypasses the queue and raises the executing flag around the
 * call, while executeAndStop drains the queue on the calling thread and then stops.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.util.PolicyConstants;
import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.handler.util.PolicyEventConsumerList;

import com.vmware.o11n.service.logging.ILoggingService;

import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class execute JS unit, in fifo order
 */
public class ScriptRunner implements Runnable
{
	/**
	 * When true, executeUnit runs each unit inline on the runner thread; when false, each unit
	 * gets its own new thread.
	 */
	private static boolean MONO_THREAD_MODE = false;
	
   /**
    * Pending units: appended at the end and taken from index 0, so units come out in insertion
    * order.
    */
   private Vector<ScriptExecutionUnit> m_stack = new Vector<ScriptExecutionUnit>();
   /**
    * A non-null value means start has already created the runner, so a second start returns early;
    * run sets it back to null on exit.
    */
   private volatile Thread m_thread = null;
   private volatile boolean running = false;
   private volatile boolean executing = false;
   /**
    * While this is null, nextScriptUnit hands out the head unit without calling tryLock.
    */
   private String   m_lockingId   = null;
   /**
    * Ids checked by executeUnit before starting a unit; each worker thread removes its unit's id
    * when it finishes.
    */
   private Vector runningScriptIds = new Vector();
   protected Logger log = LoggerFactory.getLogger(this.getClass());

   /**
    * Returns true for every id, so the locked path in nextScriptUnit also takes the head unit.
    */
   private synchronized boolean tryLock(String id)
   {
      return true;
   }

   private synchronized void unlock(String id)
   {

   }

   public void start()
   {
      if(m_thread != null) {
         return;
      }

      m_thread = new Thread(this, "Script runner");
      m_thread.setPriority(PolicyConstants.POLICY_PRIORITY);
      // The flag is set before the thread starts so that the loop sees true on its first check.
      running = true;
      m_thread.start();
   }

   /**
    * Queued units stay in the queue; the loop ends only after finishing its current pass, which
    * may include a 235 ms sleep.
    */
   public void stop()
   {
      running = false;
   }

   private void executeUnit(final ScriptExecutionUnit unit)
   {
      if(MONO_THREAD_MODE) {
         try
         {
            unit.execute();
         }
         catch(Exception ex)
         {
            IgnoredException.ignore(ex);
         }
      } else {
         // This only logs a warning; the unit is still started.
         if(runningScriptIds.contains(unit.getUniqueId())) {
            log.warn("*** <Try to start an unit while another is already running> ***");
         }
         
         Runnable run = new Runnable() {
            public void run()
            {
				try
				{
				   unit.execute();
				}
				catch(Exception ex)
				{
				   IgnoredException.ignore(ex);
				} 
				
				// The id is removed whether or not execute threw, because the exception is caught
				// above.
				runningScriptIds.remove(unit.getUniqueId());
            } 
         };
         
         String title = "Executing script : "+unit.getUnitInfo();
         Thread t = new Thread(run, title);
         t.start();
      }
   }

   public void run()
   {      
		// Binds a Rhino context to the runner thread for the whole loop; the matching Context.exit
		// comes after the loop ends.
		Context.enter();
		
      while(this.running)
      {
         // sleep stays true when the queue is empty or nextScriptUnit returns null, so the loop
         // pauses instead of spinning.
         boolean sleep = true;

         if(this.hasNextScriptUnit())
         {
            ScriptExecutionUnit unit = this.nextScriptUnit();
            if(unit != null) {
               executeUnit(unit);
               Thread.yield();
               sleep = false;       

            }
         }

         if(sleep) {
         	try {
         		Thread.sleep(235);//short pause
         	} catch (InterruptedException e) {
         		// An interrupt ends the loop the same way stop does.
         		running = false;
         	}
         }
      } 
      
      try {
      	if(m_thread != null) m_thread.interrupt();
      } finally {
      	// Clearing m_thread in finally lets a later start create a fresh runner thread.
      	m_thread = null;
      }
      
      Context.exit();
   } 

   
   public boolean isExecuting(){
		return executing;
	}

	/**
	 * Runs on the caller's thread; if execute throws, the exception propagates and executing stays
	 * true.
	 */
	public void executeAndWait(ScriptExecutionUnit unit)
   {
		executing = true;
		unit.execute();
		executing = false;
	}
	
	public void executeAndWait( IVSOFactoryClient  factory, ILoggingService loggingService, PolicyEventDescriptor event, Hashtable table, PolicyEvent jsevent )
	{
		executing = true;
		// For descriptors that use a workflow, nothing runs here and only the flag is toggled.
		if(!event.isUsingWorkflow()) {
			ScriptExecutionUnit unit = new ScriptExecutionUnit( factory, loggingService, event, table, jsevent);
			unit.execute();
		}
		executing = false;
	}
	
	private void startWorkflow( IVSOFactoryClient  factory, PolicyEventDescriptor event, Hashtable table, PolicyEvent jsevent )
	{
		LoggerFactory.getLogger(PolicyEventConsumerList.class).error("*************************\nNOT YES IMPLEMENTED : _executeAsScript \n*******************");
	}

	public void executeAndWait(IVSOFactoryClient  factory, ILoggingService loggingService, String script, Hashtable table, String info)
   {
		executing = true;
		ScriptExecutionUnit unit = new ScriptExecutionUnit(factory, loggingService, script, table, info);
		unit.execute();
		executing = false;
	}

	
   /**
    * The unit runs once the runner loop or executeAndStop takes it from the queue.
    */
   public void executeLater(ScriptExecutionUnit unit) {
   	m_stack.add(unit);
   }
   
   public synchronized void executeLater( IVSOFactoryClient  factory, ILoggingService loggingService, PolicyEventDescriptor event, Hashtable table, PolicyEvent jsevent)
   {
      ScriptExecutionUnit unit = new ScriptExecutionUnit( factory, loggingService, event, table, jsevent);
      m_stack.add(unit);
   }
   
   public synchronized void executeLater(IVSOFactoryClient  factory, ILoggingService loggingService, String script, Hashtable table, String info)
   {
      ScriptExecutionUnit unit = new ScriptExecutionUnit(factory, loggingService, script, table, info);
      m_stack.add(unit);
   }

   public synchronized boolean hasNextScriptUnit()
   {   
   	return m_stack.size() > 0;
   }

   /**
    * Removes and returns the head unit, since both the null-id path and tryLock return on the
    * first pass. For example, [A, B] returns A and leaves [B]. It returns null only when the queue
    * is empty.
    */
   public synchronized ScriptExecutionUnit nextScriptUnit()
   {
      int pos = 0;
      ScriptExecutionUnit unit;
      while(m_stack.size() > 0)
      {
      	unit = m_stack.get(pos);
      	String id = m_lockingId;
         if(id == null)
         {
         	m_stack.remove(unit);
            return unit;               
         }
         
         if(tryLock(id))
         {
         	m_stack.remove(unit);
            return unit;      
         }
         
         pos++;
      }
      
      return null;
   }

   /**
    * execute all remaining action (in synch mode) and then stop the runner
    */
   public void executeAndStop()
   {
      // Runs the remaining units on the calling thread and logs each failure, then goes on to the
      // next unit; because nextScriptUnit is synchronized, each unit is removed only once.
      while(hasNextScriptUnit() )
      {
        ScriptExecutionUnit unit = nextScriptUnit();
		try
		{
			if(unit != null)
				unit.execute();
		}
		catch (Exception ex)
		{
			log.error("Unit execut error on stop : " + ex);
		}
      }

      stop();
   }

   public boolean isRunning()
   {
      return running;
   }

}
