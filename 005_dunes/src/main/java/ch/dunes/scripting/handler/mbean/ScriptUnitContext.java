/*
 * Keeps one scripting scope and one worker thread per user, and runs each submitted ScriptUnit on
 * that thread. Callers go through executeSynchronousUnit, which waits for the single currentUnit
 * slot (guarded by unitLocker), fills it, wakes the worker through queueLocker and blocks until
 * the unit finishes. The worker loop runs idle units and, after DEACTIVATION_TIMEOUT with no unit,
 * stops the context and releases a shared factory. A later submission restarts the thread with a
 * fresh MainScriptingObject.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.connection.SharedFactoryFinderHelper;
import ch.dunes.model.connection.SharedVSOFactoryClient;
import ch.dunes.scripting.server.script.MainScriptingObject;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.logging.ILoggingService;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.mozilla.javascript.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * This class is the object that is cached in order to reuse context, so for 
 * each connection, up to one context is cached for each user.  
 */
public class ScriptUnitContext implements Runnable {

	private final static Logger log = LoggerFactory.getLogger(ScriptUnitContext.class);
	
	/**
	 * Milliseconds the worker waits with no unit before stopping itself.
	 */
	private final static long DEACTIVATION_TIMEOUT = 6000;
	
	private MainScriptingObject mainScriptingObject;
	private IVSOFactoryClient factory;
	private IUserToken token;
	
	/**
	 * Non-null while the worker runs; stopContext sets it to null, which ends the run loop.
	 */
	private Thread executionThread;
	private String identifier;
	private ScriptUnit currentUnit;
	
	private Object queueLocker = new Object();
	private Object unitLocker = new Object();
	private ILoggingService loggingService;
	
	public ScriptUnitContext(IUserToken token, String identifier, ILoggingService loggingService) {
		this.token = token;
		this.identifier = identifier;
		this.loggingService = loggingService;
	}

	public ScriptUnitContext(IUserToken token, String identifier, IVSOFactoryClient factory, ILoggingService loggingService) {
		this.token = token;
		this.factory = factory;
		this.loggingService = loggingService;
		this.identifier = identifier;
	}

	public boolean isActive() {
		return executionThread != null;
	}
	
	public synchronized void startContext(IVSOFactoryClient factory) throws DunesServerException {
		this.factory = factory;
		startContext();
	}
	
	public synchronized void startContext() throws DunesServerException {
		// Does nothing when a worker already runs. Without a factory, a shared one is looked up
		// for the token on the internal access point, with caching decided by a system property.
		if (executionThread == null) {
			log.debug("Starting script context : " + identifier);
			if (factory == null) {
				try {
				    boolean cacheEnabled = Boolean.getBoolean("com.vmware.o11n.webviews.cache.enabled");
					factory = SharedFactoryFinderHelper.findFactory(token, AccessPointType.internal, false, cacheEnabled);
					
					// Increment user count
					((SharedVSOFactoryClient)factory).retain();
					
				} catch (LoginException e) {
					throw new DunesServerException("Error...",e);
				} catch (NamingException e) {
					throw new DunesServerException("Error...",e);
				}
			}
			
			executionThread = new Thread(this, "ScriptUnit thread : " + identifier);
			executionThread.start();
		}	
	}
	
	/**
	 * Only factories of type SharedVSOFactoryClient are released and cleared, so the next start
	 * looks up a fresh shared one; other factories are kept.
	 */
	private synchronized void stopContext() {
		if (executionThread != null) {
			log.debug("Stopping script context : " + identifier);
			executionThread = null;
			if (factory instanceof SharedVSOFactoryClient) {
				((SharedVSOFactoryClient)factory).release();
				factory = null;
			}
		}
	}
	
	@Override
	public void run() {
		// Binds a Rhino context to this worker thread; optimization level -1 makes Rhino interpret
		// scripts instead of compiling them.
		Context.enter();
		Context.getCurrentContext().setOptimizationLevel(-1);

		// Created on every start, so variables from before an idle stop are lost.
		mainScriptingObject = new MainScriptingObject(factory, loggingService, identifier, 0);
		
		
		while(executionThread != null) {
			
			try {
				if ( isUnitReady() ) {
					getUnit().executeScript( mainScriptingObject, factory );
				}
				else {
					// The slot holds a unit that is running or finished and not yet cleared by its
					// caller, so the loop spins with yield instead of waiting.
					if (currentUnit != null) {
						// don't pause, the next unit is already ready
						Thread.yield();
					}
					else {
					
						// stop the context when no unit arrives within the timeout
						synchronized (queueLocker) {
							queueLocker.wait(DEACTIVATION_TIMEOUT);
							if (currentUnit == null) {
								stopContext();
								break;
							}
						}
					}
				}
				
			}
			catch (InterruptedException ex) {
				// stopContext nulls executionThread, so the loop ends on its next check.
				stopContext();
			}
		}
		
		mainScriptingObject.exit();
		Context.exit();
	}
	
	
	public void executeSynchronousUnit(ScriptUnit unit) throws InterruptedException, DunesServerException {
		if (executionThread == null) {
			startContext();
		}
		
		// A call made from the worker itself runs inline, because queuing would wait on a slot
		// that only this thread's current unit can free.
		if (Thread.currentThread() == executionThread) {
			unit.executeScript( mainScriptingObject, factory );
		} else {
			try {
				synchronized (unitLocker) {
					// Only one unit may occupy the slot; other callers wait here until it is
					// cleared.
					while(this.currentUnit != null ) {
						unitLocker.wait();
					}
					setUnit(unit);
				}
				
				synchronized (queueLocker) {
					// Restarts the worker if it stopped for idleness after the check at the top of
					// this method.
					if (executionThread == null) {
						startContext();
					}
					queueLocker.notifyAll();
				}
				getUnit().waitForFinished();
			}
			finally {
				synchronized (unitLocker) {
					// Clears the slot only if it still holds this unit, then wakes one waiting
					// caller.
					if (this.currentUnit == unit) {
						setUnit(null);
						unitLocker.notify();
					}
				}
			}
		}
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(String value) {
		this.identifier = value;
	}

	public IUserToken getUserToken() {
		return token;
	}
	
	
	private void setUnit(ScriptUnit su) {
		synchronized (unitLocker) {
			currentUnit = su;
		}
	}
	
	private ScriptUnit getUnit() {
		synchronized (unitLocker) {
			return currentUnit;
		}
	}
	
	private boolean isUnitReady() {
		synchronized (unitLocker) {
			return currentUnit != null && currentUnit.isIdle();
		}
	}

}
