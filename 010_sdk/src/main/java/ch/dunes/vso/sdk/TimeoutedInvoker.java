/*
 * Runs a method call through reflection on a separate worker thread and waits up to a timeout for
 * it to finish. Both invoke overloads look up the Method and store the target and arguments in
 * instance fields. _invoke then starts a TimeoutThread whose run() performs the call, stores the
 * result or the InvocationTargetException, and notifies the shared monitor. The state field is
 * shared by the caller and the worker. It must be IDLE when a call begins, so an instance handles
 * one call at a time, and a second call made while one is running gets a
 * ConcurrentInvocationException. When the caller is already a TimeoutThread, the method runs
 * directly with no timeout.
 */
package ch.dunes.vso.sdk;

import ch.dunes.log.IgnoredException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class invokes a method of a java object. You can specify a timeout on
 * this invokation. Note that this is not thread safe.
 * 
 */
public class TimeoutedInvoker implements Runnable, IInvoker
{
	protected static Logger log = LoggerFactory.getLogger(TimeoutedInvoker.class);
	
	/**
	 * Values of state: IDLE means no call is running, RUNNING means a worker has been started, and
	 * FINISHED means the worker has published its outcome.
	 */
	public static final int IDLE = 0;
	public static final int RUNNING = 1;
	public static final int FINISHED = 2;

	private Object result;
	private Object target;
	private Method method;
	private Object[] args;
	private InvocationTargetException error;
	private int state;
	/**
	 * Set by the caller once its wait ends, whether the worker notified it or the timeout expired;
	 * a worker that sees it set skips the notify.
	 */
	private boolean dead = false;
	private Object monitor = new Object();
	/**
	 * Worker of the current call; run() compares itself with this to decide whether it may publish
	 * its outcome and notify.
	 */
	private Thread invoker = null;
    /**
     * Cleared at the start of each call and set only when the call times out.
     */
    private String timeoutInformations;
	
	/**
	 * getMethod finds only public methods, including inherited ones, and the parameter classes
	 * must match the declared ones exactly.
	 */
	private void initialize(Object target , String methodName , Object[] args , Class[] params) throws SecurityException, NoSuchMethodException{
		
			this.target = target;
			this.method = target.getClass().getMethod(methodName, params);
			this.args = args;
	}

	/**
	 * Thread of the call
	 */
	public void run(){
		// Worker thread body. Only InvocationTargetException is kept as an error; reflection
		// errors are ignored and the call returns null.
		dead = false;
		Object value = null;
		InvocationTargetException failure = null;
		try{
			value = method.invoke(target, args);
		}
		catch (IllegalArgumentException e){
			IgnoredException.ignore(e);
		}
		catch (IllegalAccessException e){
			IgnoredException.ignore(e);
		}
		catch (InvocationTargetException e){
			failure = e;
		}
        catch (Exception e)
        {
            IgnoredException.ignore(e);
        }
        finally
        {
			// After a timeout the caller has already reset state to IDLE and a later call may have
			// started its own worker, so only the current worker publishes its outcome.
			if(state == RUNNING && Thread.currentThread() == invoker){
                result = value;
                error = failure;
                state = FINISHED;
			}
		}
        try
        {
            // Notifies only if the caller is still waiting and this worker still belongs to the
            // current call.
            if (!dead && Thread.currentThread() == invoker)
            {
                synchronized (monitor)
                {
                    monitor.notify();
                }
            }
        }
        catch (RuntimeException e)
        {
            //nothing to notify is a TimeoutException occurred just before
            System.err.println("Nothing to notify : " + e.getMessage());
        }
	}

    /*
     * (non-Javadoc)
     * @see ch.dunes.vso.sdk.IInvoker#invoke(java.lang.Object,
     * java.lang.String, java.lang.Object[], long)
     */
    public Object invoke(Object target, String method, Object[] args, long timeout) throws SecurityException, NoSuchMethodException, InvocationTargetException, TimeoutException, ConcurrentInvocationException
    {
        // Parameter types come from the runtime classes of the arguments, and a null argument is
        // taken as Object. For example, {"hello"} looks up testMethod(String). A method declared
        // with a supertype parameter, such as Object for a String argument, is not found and
        // causes NoSuchMethodException.
        Class[] params = new Class[args.length];
        for (int j = 0; j < args.length; j++)
        {
            Class clazz = Object.class; //the default
            if (args[j] != null)
            {
                clazz = args[j].getClass();
            }
            params[j] = clazz;
        }
        initialize(target, method, args, params);
        return _invoke(timeout);
    }
	
/*
 * (non-Javadoc)
 * @see ch.dunes.vso.sdk.IInvoker#invoke(java.lang.Object, java.lang.String, java.lang.Class[], java.lang.Object[], long)
 */
	public Object invoke(Object target , String method , Class[] params  , Object[] args , long timeout) throws SecurityException, NoSuchMethodException, InvocationTargetException, TimeoutException, ConcurrentInvocationException{
		initialize(target, method, args, params);
		return _invoke(timeout);
	}

	private Object _invoke(long timeout) throws InvocationTargetException, TimeoutException, ConcurrentInvocationException{
		if(state != IDLE)
        {
			throw new ConcurrentInvocationException("Method '"+this.method+"' called on '"+target+"' while another call is in progress");
		}
        timeoutInformations = null;
        error = null;
        result = null;
        log.trace("(BEGIN)   Calling : "+target.getClass().getSimpleName()+"."+method.getName()+"()");
        // A nested call from a worker thread runs synchronously, with no timeout. Reflection
        // errors leave the result null, and an InvocationTargetException propagates directly.
        if (Thread.currentThread() instanceof TimeoutThread)
        {
            log.debug("_invoke() --> Cascaded TimeoutedInvoker");
            try
            {
                result = method.invoke(target, args);
            }
            catch (IllegalArgumentException e)
            {
                IgnoredException.ignore(e);
            }
            catch (IllegalAccessException e)
            {
                IgnoredException.ignore(e);
            }
        }
        else
        {
            try{
                invoker = new TimeoutThread(this , "TimeoutedInvocation : " + method);
                invoker.setPriority(Thread.currentThread().getPriority());
                // The state is set and the thread started while the monitor is held, so the
                // worker's notify cannot run before the wait has released the monitor.
                synchronized (monitor)
                {
                    state = RUNNING;
                    invoker.start();
                    monitor.wait(timeout);
                    dead = true;
                }
            }
            catch (InterruptedException e)
            {
            }
            // Still RUNNING after the wait means a timeout; an interrupt of the wait also ends up
            // here. The worker keeps running, but once state is IDLE its late outcome is discarded
            // by the check in run().
            if(state == RUNNING){
                log.info( "(TIMEOUT) Calling : "+target.getClass().getSimpleName()+"."+method.getName()+"()");
                timeoutInformations = "Timeout on call '"+method.getName()+"() ' (waiting-time > "+timeout+"ms)";
                state = IDLE;
                throw new TimeoutException();
            }
            if(error != null)
            {
                log.warn("(ERROR)  Calling : "+target.getClass().getSimpleName()+"."+method.getName()+"()");
                state = IDLE;
                throw error;
            }
	    }
        log.trace("(SUCCESS) Calling : "+target.getClass().getSimpleName()+"."+method.getName()+"()");
		// Resetting to IDLE lets the next call on this instance proceed.
		state = IDLE;
		return result;
	}
	

	
	/**
	 * Demo of three callers sharing one invoker. The first call takes about 3 s (six 500 ms
	 * sleeps). The call started at 1 s finds the state RUNNING and gets a
	 * ConcurrentInvocationException, while the call started at 5 s runs after the first has
	 * finished.
	 */
	public static void main(String[] args) {
		try{

			final TestClass test = new TestClass();
			final TimeoutedInvoker caller = new TimeoutedInvoker();
			Thread badOne = new Thread(new Runnable(){
				public void run(){
					try{							
							Thread.sleep(1000);
							Object r = caller.invoke(test, "testMethod", new String[]{"hello2"}, 10000);
							System.out.println("Result : "+r);
						}
						catch (Exception e) {
							e.printStackTrace();
						}			
					}
				}, "TEST");
				badOne.start();
				
				Thread goodOne = new Thread(new Runnable(){
					public void run(){
						try{							
								Thread.sleep(5000);
								Object r = caller.invoke(test, "testMethod", new String[]{"hello3"}, 10000);
								System.out.println("Result : "+r);
							}
							catch (Exception e) {
								e.printStackTrace();
							}			
						}
					}, "TEST");
					goodOne.start();
				
			Object ret = caller.invoke(test, "testMethod", new String[]{"hello"}, 10000);
			System.out.println("Result : "+ret);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts from 0 to 5, sleeping 500 ms after each count, so a call takes about 3 s. It returns
	 * "interupted" if the thread is interrupted.
	 */
	public static class TestClass{
		public String testMethod(String value){

			try {
				int i = 0;
				do{
					System.out.println("Counting : "+(i++));
					Thread.sleep(500);
				}
				while(i<=5);
			} catch (InterruptedException e) {
				return "interupted";
			}
			return "more than "+value;

		}
	}

    /**
     * Null unless the most recent call timed out.
     */
    public String getTimeoutInformation()
    {
        return timeoutInformations;
    }
	
	/**
	 * Marker type: _invoke checks for it to detect a nested call and run it inline.
	 */
	private class TimeoutThread extends Thread{
		public TimeoutThread(Runnable target , String name){
			super(target,name);
		}
	}

}
