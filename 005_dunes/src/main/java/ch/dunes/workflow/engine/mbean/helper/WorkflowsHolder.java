package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ITerminate;
import ch.dunes.workflow.engine.mbean.logging.WorkflowLogHandler;
import ch.dunes.workflow.engine.mbean.notification.WorkflowNotificationHandler;
import ch.dunes.workflow.engine.mbean.runner.ActivityRunnerRegistry;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.session.SessionKeyFactory;
import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.workflow.runtime.IDebugger;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class WorkflowsHolder.
 *		This bean manages a list of vCO&copy;
 *		WorkflowHandlers. WorkflowHandlers will take over
 *		scheduling of a vCO Workflow or a script task in a workflow depending on the Engine status.
 * @see WorkflowHandler
 */
public class WorkflowsHolder implements ITerminate {

	/** Stop timeout in milliseconds. */
	private static final int TIME_OUT = 15000;
	
	/** The logger. */
	private final Logger log;

	/** The workflow handlers map. */
	private final ConcurrentHashMap<String, WorkflowHandler> workflowHandlersMap;

	/** The sub workflow handlers map. */
	private final ConcurrentHashMap<String, ISubWorkflowHandler> subWorkflowHandlersMap;

	/** The activity runner registry. */
	private ActivityRunnerRegistry activityRunnerRegistry;

	/** The workflow factory. */
	private IVSOFactory workflowFactory;

	/** The security service. */
	private VcoSecurityService securityService;

	/** The session key factory. */
	private SessionKeyFactory sessionKeyFactory;

	/** The notification handler. */
	private WorkflowNotificationHandler notificationHandler;

	/** The log handler. */
	private WorkflowLogHandler logHandler;

	/** The script log handler. */
	private ILoggingService scriptLogHandler;

	/** The workflow signal scheduler. */
	private IWorkflowSignalScheduler workflowSignalScheduler;

	/** The debugger. */
	private IDebugger debugger;

	
	/**
	 * Instantiates a new workflow holder.
	 */
	public WorkflowsHolder() {
		log = LoggerFactory.getLogger(getClass().getName());
		workflowHandlersMap = new ConcurrentHashMap<String, WorkflowHandler>();
		subWorkflowHandlersMap = new ConcurrentHashMap<String, ISubWorkflowHandler>();
	}

	/**
	 * Gets the workflow handler.
	 * 
	 * @param tokenId
	 *            the token id
	 * @return the workflow handler
	 */
	public WorkflowHandler getWorkflowHandler(String tokenId) {
		WorkflowHandler wfHandler = null;
		if (tokenId != null) {
			synchronized (workflowHandlersMap) {
				wfHandler = workflowHandlersMap.get(tokenId);
			}
		}
		return wfHandler;
	}

	/**
	 * Gets the workflow handler.
	 * 
	 * @param token
	 *            the token
	 * @return the workflow handler
	 */
	public WorkflowHandler getWorkflowHandler(WorkflowToken token) {
		WorkflowHandler wfHandler = null;
		if (token != null) {
			String key = token.getId();
			synchronized (workflowHandlersMap) {
				wfHandler = workflowHandlersMap.get(key);
			}
		}
		return wfHandler;
	}

	/**
	 * Gets the subworkflow handler.
	 * 
	 * @param token
	 *            the token
	 * @return the workflow handler
	 */
	public ISubWorkflowHandler getSubWorkflowHandler(SubWorkflowToken token) {
		ISubWorkflowHandler wfHandler = null;
		if (token != null) {
			String key = token.getId();
			synchronized (subWorkflowHandlersMap) {
				wfHandler = subWorkflowHandlersMap.get(key);
			}
		}
		return wfHandler;
	}

	/**
	 * Adds the workflow handler without debug options.
	 * 
	 * @param executionContext
	 *            the context for resuming/executing this workflow
	 * @param isWorkflowResumed
	 *            true if the workflow should resume
	 * @param isInDebugMode
	 *            not used
	 * @return the workflow handler
	 * @throws DunesServerException
	 *             the workflow server exception
	 */
	public WorkflowHandler addWorkflowHandler(IExecutionContext executionContext, boolean isWorkflowResumed, boolean isInDebugMode) throws DunesServerException {
		// The debug flag is ignored, and resume-from-failed is always turned off here.
		return addWorkflowHandler(executionContext, isWorkflowResumed, null, false);
	}

	/**
	 * Adds the workflow handler.
	 * 
	 * @param executionContext
	 *            the context for resuming/executing this workflow
	 * @param isWorkflowResumed
	 *            true if the workflow should resume
	 * @param debugOptions
	 *            the external debugging blueprint or null
	 * @param systemResumeFromFailedEnabled
	 *            the system property that enables the resume from failed.
	 * @return the workflow handler
	 * @throws DunesServerException
	 *             the workflow server exception
	 */
	public WorkflowHandler addWorkflowHandler(IExecutionContext executionContext, boolean isWorkflowResumed, DebugOptions debugOptions, boolean systemResumeFromFailedEnabled)
		throws DunesServerException {
		WorkflowHandler wfHandler = null;
		if (executionContext != null) {
			// The lookup and insert happen under one lock, so two callers with the same execution
			// identifier never create two handlers.
			synchronized (workflowHandlersMap) {
				String tokenId = executionContext.getExecutionIdentifier();
				wfHandler = workflowHandlersMap.get(tokenId);
				// A fresh handler is built only when none is registered for this identifier;
				// otherwise the existing one is resumed and returned.
				if (wfHandler == null) {
					try {
						// The debugger handler is used only when debug options exist and debugging
						// is enabled; otherwise the plain handler is built.
						if (debugOptions != null && debugOptions.isDebugEnabled()) {
							wfHandler = new DebuggerWorkflowHandler(isWorkflowResumed, executionContext, securityService, getFactory(), this, getActivityRunnerRegistry(),
									notificationHandler, debugger, debugOptions);
						} else {
							wfHandler = new WorkflowHandler(isWorkflowResumed, executionContext, securityService, getFactory(), this, getActivityRunnerRegistry(),
									notificationHandler);
						}
						wfHandler.setLogHandler(this.logHandler);
						wfHandler.setScriptLogHandler(this.scriptLogHandler);
						wfHandler.setSystemResumeFromFailedEnabled(systemResumeFromFailedEnabled);
						workflowHandlersMap.put(tokenId, wfHandler);
					} catch (Exception ex) {
						log.warn("Unable to create Handler for WorkflowToken [" + tokenId + "]", ex);
					}
				} else {
					log.debug("Using the same handler for token " + tokenId);
					wfHandler.resume(isWorkflowResumed);
				}
			}

		} else {
			// A null context is the only case that throws; every other failure leads to a null
			// return.
			throw new DunesServerException("No WorkflowToken");
		}
		return wfHandler;
	}

	/**
	 * Removes the workflow handler.
	 * 
	 * @param key
	 *            the key
	 * @param interrupt
	 *            set to true to tell the WorkflowHandler (if any) for this
	 *            token to stop
	 */
	public void removeWorkflowHandler(String key, boolean interrupt) {
		if (key != null) {
			WorkflowHandler handler = null;
			synchronized (workflowHandlersMap) {
				// The handler is removed under the lock but terminated outside it, so a slow stop
				// does not hold up other map access.
				handler = workflowHandlersMap.remove(key);
			}
			// Without interrupt, the handler is only dropped from the map and keeps running.
			if (interrupt && null != handler && handler.isRunning()) {
				handler.terminate();
			}
		}
	}

	/**
	 * Removes and terminates the sub workflow handler.
	 * 
	 * @param key
	 *            the key
	 */
	public void removeSubWorkflowHolder(String key) {
		if (key != null) {
			synchronized (subWorkflowHandlersMap) {
				// Here termination happens while the lock is held, and any exception from it is
				// swallowed.
				ISubWorkflowHandler wfHandler = subWorkflowHandlersMap.remove(key);
				if (wfHandler != null) {
					try {
						wfHandler.terminate();
					} catch (Exception ex) {
						IgnoredException.ignore(ex);
					}
				}
			}
		}
	}

	/**
	 * Stop running scheduled workflows.
	 * 
	 * @see ch.dunes.util.ITerminate#terminate()
	 */
	@Override
	public void terminate() {
		final List<WorkflowHandler> toTerminate = new ArrayList<WorkflowHandler>();
		// Handlers are marked and collected under the lock, then the map is cleared, so the slow
		// wait below runs without blocking lookups or additions.
		synchronized (workflowHandlersMap) {
			Enumeration<WorkflowHandler> en = workflowHandlersMap.elements();

			while (en.hasMoreElements()) {
				WorkflowHandler handler = en.nextElement();
				handler.markAsInterrupted();
				toTerminate.add(handler);
			}

			workflowHandlersMap.clear();
		}

		// This always sleeps the full timeout before terminating, so shutdown takes at least 15
		// seconds, plus up to 15 seconds per handler while awaiting.
		awaitTermination(toTerminate);

		// Sub-workflow handlers are stopped only after the workflow handlers have been awaited; a
		// failure in one is swallowed so the rest still get terminated.
		synchronized (subWorkflowHandlersMap) {
			Enumeration<ISubWorkflowHandler> en = subWorkflowHandlersMap.elements();

			while (en.hasMoreElements()) {
				try {
					en.nextElement().terminate();
				} catch (Exception ex) {
					IgnoredException.ignore(ex);
				}
			}

			subWorkflowHandlersMap.clear();
		}
	}

	/**
	 * Await workflows handlers termination.
	 * 
	 * @param terminating
	 *            the workflows handlers being terminated.
	 */
	private void awaitTermination(List<WorkflowHandler> terminating) {
		try {
			Thread.sleep(TIME_OUT);
		} catch (InterruptedException e) {
			IgnoredException.ignore(e);
		}
		// All handlers are told to terminate before any is awaited, so they wind down in parallel
		// instead of one after another.
		for (WorkflowHandler workflowHandler : terminating) {
			workflowHandler.terminate();
		}
		for (WorkflowHandler workflowHandler : terminating) {
			workflowHandler.awaitTermination(TIME_OUT);
		}
	}

	/**
	 * Workflow handlers count.
	 * 
	 * @return the number of handlers tracked by this bean.
	 */
	public int workflowHandlersCount() {
		// No lock is taken, so the count may be stale while handlers are added or removed at the
		// same time.
		return workflowHandlersMap.size();
	}

	/**
	 * Stops all workflow handlers and frees resources.
	 */
	public void stop() throws Exception {
		// Handlers are stopped before the runner registry shuts down, so they finish while their
		// runners still exist.
		terminate();
		if (null != activityRunnerRegistry) {
			activityRunnerRegistry.shutdown();
		}
		if (log.isDebugEnabled()) {
			log.debug("Workflow holder stopped.");
		}
	}

	/**
	 * Gets the activity runner registry.
	 * 
	 * @return the activity runner registry
	 */
	private ActivityRunnerRegistry getActivityRunnerRegistry() {
		// The unsynchronized check is a fast path; the synchronized init checks again, so only one
		// registry is created.
		if (null == activityRunnerRegistry) {
			initActivityRunnerRegistry();
		}
		return activityRunnerRegistry;
	}

	/**
	 * Creates and initializes the activity runner registry once.
	 */
	private synchronized void initActivityRunnerRegistry() {
		if (null == activityRunnerRegistry) {
			activityRunnerRegistry = new ActivityRunnerRegistry();
			// The registry takes the factory, security service, signal scheduler and session key
			// factory as they are at first use, so setters called later do not reach it.
			activityRunnerRegistry.initializeRunners(getFactory(), securityService, workflowSignalScheduler, sessionKeyFactory);
		}
	}

	/**
	 * Gets the vCO© workflow factory.
	 * 
	 * @return the factory
	 */
	private IVSOFactory getFactory() {
		return workflowFactory;
	}

	/**
	 * Sets the security provider.
	 * 
	 * @param securityService
	 *            the new security provider
	 */
	public void setSecurityService(VcoSecurityService securityService) {
		this.securityService = securityService;
	}

	/**
	 * Sets the session key factory.
	 * 
	 * @param sessionKeyFactory
	 *            the new session key factory
	 */
	public void setSessionKeyFactory(SessionKeyFactory sessionKeyFactory) {
		this.sessionKeyFactory = sessionKeyFactory;
	}

	/**
	 * Sets the notification handler.
	 * 
	 * @param notificationHandler
	 *            handler for pushing workflow events
	 */
	public void setNotificationHandler(WorkflowNotificationHandler notificationHandler) {
		this.notificationHandler = notificationHandler;
	}

	/**
	 * Sets the log handler.
	 * 
	 * @param logHandler
	 *            the new log handler
	 */
	public void setLogHandler(WorkflowLogHandler logHandler) {
		this.logHandler = logHandler;
	}

	/**
	 * Sets the script log handler.
	 * 
	 * @param logHandler
	 *            the new script log handler
	 */
	public void setScriptLogHandler(ILoggingService logHandler) {
		this.scriptLogHandler = logHandler;
	}

	/**
	 * Sets the workflow signal handler.
	 * 
	 * @param workflowSignalScheduler
	 *            the new workflow signal scheduler
	 */
	public void setWorkflowSignalScheduler(IWorkflowSignalScheduler workflowSignalScheduler) {
		this.workflowSignalScheduler = workflowSignalScheduler;
	}

	/**
	 * Sets the vCO© workflow factory reference.
	 * 
	 * @param workflowFactory
	 *            the workflow factory
	 */
	public void setWorkflowFactory(IVSOFactory workflowFactory) {
		this.workflowFactory = workflowFactory;
	}

	/**
	 * Sets the debugger.
	 * 
	 * @param debugger
	 *            the new debugger
	 */
	public void setDebugger(IDebugger debugger) {
		this.debugger = debugger;
	}

}
