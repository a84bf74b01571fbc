/*
 * Runs one workflow execution on its own thread. It loads the stored workflow token, connects a
 * factory client under the execution's session, then keeps asking item runners to execute the
 * current item and follows each result's transition until the token ends, waits or is canceled.
 * Nested workflows are kept as parallel stacks on the token, mirrored by a stack of object caches
 * with one root level, two per nested level, and one more while an item with a runner executes. An
 * exception is tried, in order, by resume-from-failed handling, the item's own catch, the
 * workflow's default error handler, and then the parent workflow. Cancel and shutdown requests
 * from other threads act through volatile flags, and interrupt the thread only while an item runs;
 * end() then releases the session, the scripting context and the done latch.
 */
package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.IArgument;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.NotRegisteredException;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.AccessRightsCallback;
import ch.dunes.model.ar.AccessRightsTemplate;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowParameterValidator;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.scripting.common.ScriptInterruptedException;
import ch.dunes.scripting.jsmodel.VcoContextFactory;
import ch.dunes.scripting.server.script.MainScriptingObject;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ITerminate;
import ch.dunes.util.Localizator;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.ExecutionContext;
import ch.dunes.workflow.engine.mbean.ScriptExecutionException;
import ch.dunes.workflow.engine.mbean.StubbornRetrier;
import ch.dunes.workflow.engine.mbean.WorkflowExecutionContext;
import ch.dunes.workflow.engine.mbean.error.WorkflowExceptionHandler;
import ch.dunes.workflow.engine.mbean.logging.WorkflowEngineLogAction;
import ch.dunes.workflow.engine.mbean.logging.WorkflowLogHandler;
import ch.dunes.workflow.engine.mbean.logging.WorkflowLogMessage;
import ch.dunes.workflow.engine.mbean.notification.WorkflowNotificationHandler;
import ch.dunes.workflow.engine.mbean.notification.WorkflowTokenExecutionMessage;
import ch.dunes.workflow.engine.mbean.runner.AbstractWorkflowItemRunner;
import ch.dunes.workflow.engine.mbean.runner.ActivityContext;
import ch.dunes.workflow.engine.mbean.runner.ActivityResult;
import ch.dunes.workflow.engine.mbean.runner.ActivityRunnerRegistry;
import ch.dunes.workflow.engine.mbean.runner.BusinessStateHelper;
import ch.dunes.workflow.engine.mbean.runner.CallWorkflowResult;
import ch.dunes.workflow.engine.mbean.runner.WorkflowDisplayer;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Implements Runnable so it can run on an executor whose Future is passed in through setFuture.
 * Implements ITerminate so that terminate() can cancel that Future. execute() runs the same path
 * on the calling thread.
 */
public class WorkflowHandler implements Runnable, ITerminate {
    /**
     * System property read in the constructor; any value other than a case-insensitive "true"
     * makes setAttributeToCache store nothing.
     */
    private static final String ENABLE_WORKFLOW_CACHE_KEY = "com.vmware.workflow.cache.enabled";
    private static final String ENABLE_WORKFLOW_CACHE_DEFAULT = "true";
    private static final Localizator LOCALIZATOR = new Localizator(
            WorkflowHandler.class.getClassLoader(), "ch/dunes/workflow/engine/mbean/helper/WorkflowHandler");
    /**
     * Maximum number of token lookups in loadWorkflowToken. With a wait of i*i seconds before
     * attempt i, the worst case waits 1+4+…+196 = 1015 seconds before giving up.
     */
    private static final int LOAD_TOKEN_ATTEMPTS = 15;
    private final Logger log = LoggerFactory.getLogger(getClass().getName());
    /**
     * Lifecycle state, also read by other threads through isCompleted and the cancel checks.
     * handleTokenExecution uses it to choose the token's final state.
     */
    private volatile Status status;
    /**
     * Set by cancel() and checked before every step and every item execution; end() resets it to
     * false.
     */
    private volatile boolean pendingCancel;
    /**
     * Set by terminate() or markAsInterrupted() when the thread is stopped for a reason other than
     * a cancel. Such a stop leaves the token unfinished and keeps the session open (see end and
     * isShutdown).
     */
    private volatile boolean interrupted;

    /**
     * waiting means the token is parked on a signal or user input; end() then keeps the handler
     * registered and the session open.
     */
    enum Status { initialized, active, waiting, completed, canceled, failed }

    /**
     * Outcome of a signal that arrives while the token waits, set from outside through
     * setWaitingStatus and used once by handleResumeWaitingOnSignal. completed resumes the item,
     * failed raises a timeout exception, and none runs the current item again.
     */
    public enum WaitingStatus { none, failed, completed }

    private volatile WaitingStatus waitingStatus = WaitingStatus.none;
    /**
     * Completed with true in the finally block of end(), so awaitTermination returns once the
     * handler has released its resources.
     */
    private final FutureResult<Boolean> done = new FutureResult<Boolean>();
    /**
     * True when the token is resumed rather than started. It selects the resumed or started log
     * entry and is required for resume-from-failed handling when a signal arrives.
     */
    private boolean resumed = false;
    private volatile String displayUserName;
    private volatile String runningUserName;
    /**
     * Running credentials, copied from the token in init or replaced by changeUserToken, and
     * written back to the token on every checkpoint.
     */
    private volatile String password;
    private volatile String executionSessionId;
    private volatile VSOServerFactoryClient factory;
    private volatile IExecutionContext executionContext;
    private MainScriptingObject mainScriptingObject;
    private boolean useCache = true;
    /**
     * Stack of attribute caches, created lazily by initCache. Nesting depth n needs (n-1)*2+1
     * levels, and executeItem adds one more while an item runner executes.
     */
    private Stack<WorkflowCache> objectCacheStack;
    /**
     * Future of the executor task, used by terminate and isRunning; it stays null until setFuture
     * is called.
     */
    private Future<?> future;
    private final VcoSecurityService securityService;
    private String workflowTokenId;
    private final IVSOFactory workflowFactory;
    private final WorkflowsHolder handlersHolder;
    /**
     * Creates the client in connectFactory; it can be replaced through setFactoryClientFactoty
     * before execution starts.
     */
    private IVSOFactoryClientFactory factoryClientFactoty = new LocalVSOFactoryClientFactory();
    private WorkflowLogHandler logHandler;
    private ILoggingService scriptLogHandler;
    private final ActivityRunnerRegistry activityRunnerRegistry;
    /**
     * Workflow named by the last id of the token's execution stack, loaded in
     * handleTokenExecution. The current-workflow lookups reuse it when its id matches the token's
     * current workflow id, and load the workflow again otherwise.
     */
    private Workflow workflow;
    private final WorkflowNotificationHandler notificationHandler;
    /**
     * Fallback used by isSystemExceptionHandlingEnabled when the root workflow's
     * resume-from-failed mode is 0.
     */
    private boolean systemResumeFromFailedEnabled;
    private final WorkflowExceptionHandler systemExceptionHandler;

    /**
     * Number of open regions (requestElementExecution, requestElementResume) during which a cancel
     * may interrupt the thread. interruptRunningThread interrupts only while the count is above
     * zero, so the bookkeeping between items is never cut by an interrupt.
     */
    private volatile AtomicInteger allowedThreadInterruptions = new AtomicInteger(0);

    static {
        // Installs the scripting context factory as Rhino's global factory once per class load;
        // any failure is ignored, so the class still loads.
        try {
            // Initialize the Global ContextFactory with the default scripting context
            ContextFactory.initGlobal(new VcoContextFactory());
        } catch (Exception e) {
            IgnoredException.ignore(e);
        }
    }

    /**
     * Only stores collaborators and reads identifiers; connecting the factory and loading the
     * token happen later, in doExecute. It throws DunesServerException when there is no execution
     * context or no principal session id, because connectFactory connects with that session id.
     */
    public WorkflowHandler(boolean resumed, IExecutionContext executionContext,
                           VcoSecurityService securityService, IVSOFactory workflowFactory,
                           WorkflowsHolder holder, ActivityRunnerRegistry activityRunnerRegistry,
                           WorkflowNotificationHandler notificationHandler)
            throws DunesServerException {
        this.resumed = resumed;
        this.securityService = securityService;
        this.workflowFactory = workflowFactory;
        this.handlersHolder = holder;
        this.activityRunnerRegistry = activityRunnerRegistry;
        this.executionContext = executionContext;
        this.notificationHandler = notificationHandler;
        // A failure while reading the property is ignored, and the default of true stays in place.
        try {
            useCache = Boolean.parseBoolean(System.getProperty(ENABLE_WORKFLOW_CACHE_KEY,
                                                               ENABLE_WORKFLOW_CACHE_DEFAULT));
        } catch (Exception e) {
            IgnoredException.ignore(e);
        }

        if (executionContext != null) {
            this.workflowTokenId = executionContext.getExecutionIdentifier();
            if (executionContext.getPrincipalSessionId() != null) {
                this.executionSessionId = executionContext.getPrincipalSessionId();
            } else {
                throw new DunesServerException("No UserToken");
            }
        } else {
            throw new DunesServerException("No WorkflowToken");
        }
        systemExceptionHandler = new WorkflowExceptionHandler();
    }

    /**
     * The cancel flag is set before the interrupt attempt, so the next isCanceled check stops the
     * run whether or not the thread is interrupted.
     */
    private void cancelWorkflow() {
        this.pendingCancel = true;
        interruptRunningThread();
    }

    /**
     * Does nothing once the task has finished. A cancel already in progress is not recorded as an
     * interruption, so handleTokenExecution still records the token as canceled instead of leaving
     * it open for a restart.
     */
    @Override
    public void terminate() {
        if (future != null && !future.isDone()) {
            log.info("Interrupting thread executing workflow '"
                     + (workflow != null ? workflow.getName() : null)
                     + "' for wfExecution[" + workflowTokenId + "]");
            if (!pendingCancel) {
                setInterrupted();
            }
            // Interrupts the running thread. An item stopped this way may end with
            // ScriptInterruptedException, which handleTokenExecution turns into a cancel unless
            // interrupted is set.
            future.cancel(true);
        }
    }

    /**
     * Executor entry point. Any throwable that escapes doExecute is only logged, together with the
     * item that was current, so the executor never sees it.
     */
    @Override
    public void run() {
        WorkflowToken token = loadWorkflowToken();
        try {
            doExecute(token);
        } catch (Throwable ex) {
            final String itemName = token.getCurrentItemDisplayName();
            log.warn("Error while executing workflow '"+token.getDisplayTitle()+
                     "' item : " + itemName, ex);
            log.debug("Error while executing workflow '"+token.getDisplayTitle()+"'", ex);
        }
    }

    /**
     * Returns null when the token is still missing after every attempt, or when the lookup itself
     * throws RemoteException or DunesServerException. If only the unregister step fails, the token
     * already loaded is still returned.
     */
    private WorkflowToken loadWorkflowToken() {
        WorkflowToken workflowToken = null;
        try
        {
            int i = 0;
            // Attempt to load the workflow token several times, with increasing time lags,
            // since the token may not be saved yet when the load is requested.
            while(workflowToken == null && i < LOAD_TOKEN_ATTEMPTS)
            {
                // There is no wait before the first attempt; attempt i waits i*i seconds, for
                // example 1 s before the second attempt and 196 s before the fifteenth.
                if(i > 0)
                {
                    waitBeforeLoadAttemp(i);
                }
                workflowToken = workflowFactory.getWorkflowTokenForId(workflowTokenId);
                i++;
           }

            if (workflowToken == null)
            {
                return workflowToken;
            }

            // Load and prefetch the token content
            workflowToken.getWorkflowTokenContent();

            //un-register object in Factory cache
            if (workflowFactory instanceof IObjectFactory ) {
                 ((IObjectFactory) workflowFactory).unregisterObject(workflowToken);
            }
        }
        catch (RemoteException e)
        {
            log.error("Can't load Workflow token for wfExecution["+workflowTokenId+"]", e);
        } catch (DunesServerException e) {
            log.error("Can't load Workflow token for wfExecution["+workflowTokenId+"]", e);

        } catch (NotRegisteredException e) {
            log.debug("Can't unredister Workflow token ["+workflowTokenId+"]: ", e);
        }
        return workflowToken;
    }

    private void waitBeforeLoadAttemp(int i)
    {
        try
        {
            log.debug("Unable to load workflow token: {} attempted: {}/{}",
                      new Object[] { workflowTokenId, i + 1, LOAD_TOKEN_ATTEMPTS });
            // The interrupt is swallowed, so it only cuts this wait short, and the next attempt
            // still runs.
            Thread.sleep(i * i * 1000);
        }
        catch (InterruptedException e)
        {
            log.debug("Interrupted while loading workflow token ["+workflowTokenId+"]: ", e);
        }
    }

    /**
     * Must run before anything that uses factory or mainScriptingObject. It connects the factory,
     * resolves the display name, copies the running credentials from the token, enters a Rhino
     * Context on this thread if none exists, and builds the scripting object. Any failure is
     * logged and rethrown with a generic message, which doExecute turns into a failed token.
     */
    private void init(WorkflowToken token) throws DunesServerException {
        try {
            // prepare factory connection
            connectFactory();
            initUserName();

            // set running credentials once factory is ok
            this.runningUserName = token.getRunningUserName();
            this.password = token.getRunningPassword();

            // set workflow handler status initialized
            setStatus(Status.initialized);

            // end() exits the Context again only if one is current, which pairs with this
            // conditional enter.
            if(Context.getCurrentContext() == null) {
                // enter the context if not exists
                Context.enter();
            }
             // create the main scripting object factory
            this.mainScriptingObject = new MainScriptingObject(getVSOFactory(), scriptLogHandler,
                                                              workflowTokenId,
                                                              2);
        } catch (Exception ex) {
            log.warn("Unable to initialize a workflow handler for wfExecution["+workflowTokenId+"]", ex);
            throw new DunesServerException("Unable to initialize a workflow handler");
        }
    }

    /**
     * Falls back to "Unknown" when the connected factory returns no user.
     */
    private void initUserName() {
        displayUserName = "Unknown";
        VSOUser vsoUser = factory.getVSOUser();
        if (vsoUser != null) {
            displayUserName = vsoUser.getDisplayName();
        }
    }

    /**
     * Synchronous variant of run() for callers that want execution on their own thread; doExecute
     * already catches the throwables of execution itself.
     */
    public synchronized void execute() {
        doExecute(loadWorkflowToken());
    }

    /**
     * Once a token is loaded, the whole run sits between WorkflowExecutionContext enter and exit,
     * and always finishes with end(), so the session, caches and done latch are released. A null
     * token means loading failed, and the handler only removes itself from the holder.
     */
    protected void doExecute(WorkflowToken workflowToken) {
        if (null == workflowToken) {
            log.error(String.format("Workflow engine failed to load workflow token: %s. Workflow execution request ignored!", workflowTokenId));
            removeHandler(false);
            return;
        }
        try {
            WorkflowExecutionContext.enter(workflowToken);
            try {
                init(workflowToken);
                // do execute
                if (this.resumed) {
                    writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionResumed, workflowToken.getId(),
                                    createMessage(workflowToken,
                                                  LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_RESUMED",
                                                                                new Object[] {workflowToken.getName()}),null));
                    log.debug("Resuming workflow '"+workflowToken.getTitle()+"' ("+workflowToken.getId()+")...");
                } else {
                    writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionStarted, workflowToken.getId(),
                                    createMessage(workflowToken,
                                                  LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_STARTED",
                                                                                new Object[] {workflowToken.getName()}),
                                                  null));
                    log.debug("Executing workflow token '" + workflowToken.getTitle() + "' ("+workflowToken.getId()+")...");
                }
                // Execute the workflow with the read right set
                final AccessRights rights = new AccessRights("read_access_rights_for_server_object");
                rights.setRights(String.valueOf('r'));
                final AccessRightsTemplate template = new AccessRightsTemplate(factory);
                template.executeWithAccessRights(new AccessRightsCallback<Object>() {
                    public Object execute(IVSOFactoryClient factory)
                    throws Exception
                    {
                        handleTokenExecution(workflowToken);
                        return null;
                    }
                }, rights);
            } catch (Throwable ex) {
                log.warn("Error in execution of workflow '"+workflowToken.getTitle()+" for wfExecution["+workflowTokenId+"]", ex);
                // Any failure during init or execution marks both the handler and the token as
                // failed. A start date is filled in for tokens that never started, so the stored
                // token has both dates. Only the messages of DunesServerException and
                // ScriptExecutionException go into the long description of the log entry.
                status = Status.failed;
                workflowToken.setGlobalState("failed");
                workflowToken.setCurrentItemState("failed");
                if (workflowToken.getStartDate() == null) {
                    workflowToken.setStartDate(new Date());
                }
                workflowToken.setEndDate(new Date());
                workflowToken.refreshUpdatedTime();
                updateWorkflowTokenState(workflowToken);
                String longDescription = null;
                if (ex instanceof DunesServerException || ex instanceof ScriptExecutionException) {
                    longDescription = ex.getMessage();
                }
                writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionFailed, workflowTokenId, createMessage(workflowToken, null, longDescription));
                fireNotification(workflowToken);
            }
        } catch (Throwable ex) {
            // Last-resort catch for failures inside the failure handling itself, for example a
            // persistence error while marking the token failed.
            log.error("Outer catch error", ex);
        } finally {
            end();
            WorkflowExecutionContext.exit();
        }
    }

    /**
     * Copies the name, type and value of each token attribute into the execution form that
     * requestElementResume passes to item runners.
     */
    private Collection<ExecutionWorkflowTokenAttribute> toExecutionAttributes(Collection<WorkflowTokenAttribute> workflowTokenAttributes) {
        final ArrayList<ExecutionWorkflowTokenAttribute> result = new ArrayList<ExecutionWorkflowTokenAttribute>();
        for (WorkflowTokenAttribute wta : workflowTokenAttributes) {
            result.add(new ExecutionWorkflowTokenAttribute(wta.getName(),wta.getType(),wta.getValue()));
        }
        return result;
    }

    /**
     * Runs the token from its current position. If no step recorded an end date, it then picks the
     * final state from the handler flags: failed, completed when the run is neither canceled,
     * waiting nor interrupted, or canceled. A waiting or shut-down run leaves the token open so it
     * can be resumed later.
     */
    private void handleTokenExecution(WorkflowToken workflowToken)
            throws RemoteException, DunesServerException, ScriptExecutionException, InterruptedException {
        setStatus(Status.active);
        if (workflowToken.isFinishedState()) {
            log.error("Workflow token already terminated, unable to re-activate it for wfExecution["+workflowTokenId+"]");
            return ;
        }
        // Status was just set to active, so this is false only if another thread changed it in
        // between, for instance through markAsCanceled.
        if (isNotCanceledNorWaiting()) {
            final IdStack wfExecutionStack = new IdStack(workflowToken.getWfExecutionStack());
            if (log.isDebugEnabled()) {
                log.debug("--CurrentStack: (" + workflowToken.getId() + ")");
                WorkflowDisplayer.displayWorkflowTokenAttributes(log, workflowToken
                        .getCurrentAttributeStack());
            }
            // Builds the cache stack to match the nesting depth the token already has, so a token
            // resumed inside a sub-workflow gets the levels that executeItem and popCache expect;
            // for example, depth 2 yields 3 caches.
            initCache(wfExecutionStack);
            workflow = loadWorkflowWithContent(wfExecutionStack.getLastStackId(), false);

            // Checks the in-parameters taken from the current attribute stack against the
            // workflow's signature. Any problem fails the token before the first item runs, and
            // each problem gets its own log entry.
            Collection<ParameterValidationProblem> problems = validateWorkflowParameters(workflowToken);
            if (problems != null && problems.size() > 0) {
                log.warn("Workflow '" + workflow.getName()
                         + "' has parameter(s) validation error(s) for wfExecution["+workflowTokenId+"]");
                workflowToken.setException("Validation error");
                handleWorkflowTokenEnded(workflowToken, "failed");
                for (ParameterValidationProblem problem : problems) {
                    writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionFailed, workflowToken.getId(),
                                    createMessage(workflowToken,
                                                  LOCALIZATOR.getResourceString("PARAMETER_VALIDATION_FAILED",
                                                                                new Object[]{problem.getParameterName(),
                                                                                             problem.getComplexDescription()}),
                                                  null));
                    log.warn("--Validation error for param '" + problem.getParameterName() + "' : '"
                             + problem.getComplexDescription() + "'");
                }
                return;
            }

            try {
                executeToken(workflowToken);
            } catch (ScriptInterruptedException ex) {
                log.info("Workflow '" + workflowToken.getTitle() + "' has been interrupted by scripting for wfExecution["+workflowTokenId+"]");
                // Clear the thread's interrupted flag; unless the handler itself was
                // interrupted, the workflow is treated as canceled
                Thread.interrupted();
                if (!isInterrupted())
                {
                    markAsCanceled();
                }
            }
        }

        if (workflowToken.getEndDate() == null) {
            if (isFailed()) {
                markTokenAsFinished(workflowToken, "failed", WorkflowEngineLogAction.WorkflowExecutionFailed, workflowToken.getException());
            } else if (isNotCanceledNorWaiting() && (!isInterrupted()) ) {
                markTokenAsFinished(workflowToken, "completed", WorkflowEngineLogAction.WorkflowExecutionFinished, LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_FINISHED", new Object[]{workflowToken.getName()}));
            } else if (isCanceled()) {
                setStatus(Status.canceled); // wasn't done if thread was stopped
                markTokenAsFinished(workflowToken, "canceled", WorkflowEngineLogAction.WorkflowExecutionCanceled, LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_CANCELED", new Object[]{workflowToken.getName()}));
            }
        }
    }

    private boolean isFailed() {
        return getStatus() == Status.failed;
    }

    protected synchronized boolean isInterrupted() {
        return interrupted;
    }

    private synchronized void setInterrupted() {
        interrupted = true;
    }

    /**
     * Covers both a requested cancel that has not been applied yet and a status already set to
     * canceled.
     */
    private boolean isCanceled() {
        return (pendingCancel || getStatus() == Status.canceled);
    }

    /**
     * A waiting token first has its signal or pending item handled. After that, each step's result
     * feeds the next step until a step returns null (end, wait, cancel or failure). The last check
     * warns when a terminal run that was not canceled does not leave exactly the root cache on the
     * stack.
     */
    private void executeToken(WorkflowToken workflowToken) throws ScriptExecutionException, InterruptedException, DunesServerException, RemoteException {
        IUserToken userToken = getUserToken();
        if (workflow == null) { // If (workflow == null) then user does'nt have view rights on it.
            String errorMsg = "User '" + userToken.getPrincipal() + "' doesn't have rights to view the workflow";
            log.warn(errorMsg);
            workflowToken.setException(errorMsg);
            handleWorkflowTokenEnded(workflowToken, "failed");
        }

        //should be null when a workflow is started, or a the activity result for a nested workflow
        ActivityResult activityResult = null;
        // A null activityResult tells handleWorkflowTokenNextStep to start from the position and
        // transition stored in the token.
        if(workflowToken.isWaiting()) {
            activityResult = handleResumeWaitingOnSignal(workflowToken);
        }

        activityResult = handleWorkflowTokenNextStep(workflowToken, activityResult);
        while(null != activityResult) {
            activityResult = handleWorkflowTokenNextStep(workflowToken, activityResult);
        }

        //we check the cache stack is 1 with root elt that was added when the workflow started running
        if(isCompleted() && !isCanceled() && objectCacheStack.size() != 1) {
            log.warn(String.format("*** Workflow handler cache have unexpected size at the end of execution of '%s': %d", workflow.getName(), objectCacheStack.size()));
        }
    }

    /**
     * One pass of the execution loop. It reads the previous item's result, updates and persists
     * the token and caches, then executes the next item and returns that item's result; null ends
     * the loop. Any exception thrown in here fails the token instead of escaping.
     */
    private ActivityResult handleWorkflowTokenNextStep(WorkflowToken token, ActivityResult result)
    {
        try
        {
            if (isCanceled()) {
                setStatus(Status.canceled); // can be cancelled because stopped, then not marked as canceled outside this if
                return null;
            }

            //should never happen
            if (token.isFinishedState()) {
                log.error("Workflow token already terminated, unable to re-activate it for wfExecution["+workflowTokenId+"]");
                return null;
            }

            // A runner result in a waiting state parks the token. The thread then leaves the loop,
            // and end() keeps the handler registered for the later signal.
            if (null != result && result.isWaitingState()) {
                markTokenAsWaitingOrSupended(token, result.getActivityStatus());
                return null;//goes out of execution
            }

            // A call-workflow item started a nested workflow. The new frame makes the current
            // workflow and item below refer to the child, whose item name is still the
            // __item-undefined__ placeholder.
            if (result instanceof CallWorkflowResult) {
                CallWorkflowResult cwResult = (CallWorkflowResult) result;
                pushWorkflowTokenStack(cwResult.getExecutionContext(), token);
            }

            final Workflow currentWorkflow = getCurrentWorkflow(token);
            WorkflowItem currentItem = getCurrentWorkflowItem(token);
            // Expected right after a frame push, when the item name is the placeholder;
            // getNextWorkflowItem then starts at the child's root item.
            if (null == currentItem) {
                log.debug("Can find currentItem for tokenId["+token.getId()+"," + token.getCurrentItemName() + "," + token.getItemNameStack()+"]");
            }
            //system exception handling logic (catch & resume)
            if(result != null) {
                // Error results are routed in this order of priority: resume-from-failed handling,
                // the item's own catch, the workflow's default error handler (never re-entered
                // while already inside it), and otherwise processException, which either fails the
                // token or hands the exception to the parent workflow.
                if(TransitionType.exceptionInLoopInitializer.equals(result.getResultTransition()) ||
                   TransitionType.exception.equals(result.getResultTransition())) {
                    if(currentItem != null && isSystemExceptionHandlingEnabled(currentItem, token)) {
                        // When resume-from-failed is enabled, getNextWorkflowItem takes the next
                        // item from this same handler instead of following a transition.
                        this.systemExceptionHandler.handleException(token, currentItem.getName(), result.getException());
                    } else if(currentItem != null && currentItem.isExceptionCatched(result.getResultTransition())) {
                        //clean the exception from the current attribute before going into the catch item
                        token.setException(null);
                        setStatus(Status.active);
                    } else if(hasDefaultErrorHandlerEnabled(currentItem, token, currentWorkflow)) {
                        setStatus(Status.active);
                        token.setException(null);
                        // Prevents a failure inside the default error handler from being routed
                        // back into it.
                        token.setInDefaultErrorHandler(true);
                    } else {
                        return processException(token, currentWorkflow, currentItem, result);
                    }
                } else if(TransitionType.resumeFromException.equals(result.getResultTransition())) {
                    //we create a standard workflow input and we let the following code (populateTokenStateFromResult) manage it
                    currentItem = ErrorWorkflowInput.createStandartWorkflowInput(token.getCurrentAttributeStack());
                } else if(TransitionType.failFromException.equals(result.getResultTransition())) {
                    // While this flag is set, isSystemExceptionHandlingEnabled returns false, so
                    // this failure goes through the item catch or default handler paths instead of
                    // being intercepted again.
                    token.setFailFromException(true);
                    if (null != currentItem && currentItem.isExceptionCatched()) {
                        setStatus(Status.active);
                        //we don't care about the exception binding
                    } else {
                        if(hasDefaultErrorHandlerEnabled(currentItem, token, currentWorkflow)) {
                                setStatus(Status.active);
                                token.setInDefaultErrorHandler(true);
                                //we don't set the exception to null, because we will need it if the default error handler fails
                        } else {
                            return processException(token, currentWorkflow, currentItem, result);
                        }
                    }
                } else if(TransitionType.end.equals(result.getResultTransition())) {
                    // If this was a sub workflow end item or the child workflow, manage a sub workflow termination
                    if (token.isInSubWorkflow()) {
                        //Set workflow token attributes from parent in order to resume the process after sub workflow termination
                        //Set transition type to normal for resume execution
                        final ActivityResult innerResult = new ActivityResult();
                        innerResult.setResultTransition(TransitionType.normal);
                        innerResult.setResultAttributes(toExecutionAttributes(popTokenStack(token)));
                        //currentItem is now parent current item
                        final WorkflowItem newItem = getCurrentWorkflowItem(token);
                        // The parent's call item is resumed with the child's popped attributes as
                        // a normal result, and its runner decides the parent's next result.
                        return requestElementResume(innerResult, token, newItem);
                    }
                    // Ending the outermost workflow completes the token; returning null stops the
                    // loop.
                    handleWorkflowTokenEnded(token, "completed");
                    return null; //end of run programatically
                }
            }
            // A failure or shutdown recorded during this step stops the run here, before any more
            // state is written.
            if (isFailed() || isInterrupted()) {
                return null; //end of run programatically
            }

            // Output and exception bindings are copied into the token before it is persisted, so a
            // restart after this checkpoint sees the results of the finished item.
            populateTokenStateFromResult(token, currentItem, result);
            checkpointWorkflowToken(token);

            //We save the current transition type locally to be pass down to get next element
            //as this information will be overriden in to token to prepare the execution of next element
            TransitionType transitionType = TransitionType.normal;
            if(result != null) {
                transitionType = result.getResultTransition();
            } else if(token.getTransitionType() != null) {
                //this is needed to get to the default error handler if defined
                transitionType = token.getTransitionType();
            }


            WorkflowItem nextElement = getNextWorkflowItem(token, transitionType);
            updateSystemErrorHandlerState(token, currentWorkflow, currentItem, transitionType, nextElement);

            // The cache depth normally equals the value for the current nesting here, for example
            // 3 at depth 2, because the item level pushed by executeItem has been popped; a
            // mismatch is only logged.
            if(objectCacheStack.size() != calculateExpectedCacheLevels(token.getExecutionStack())) {
                log.warn(String.format("*** Workflow handler object cache has become unsynchronized: %s/%s", currentWorkflow.getName(), currentItem.getDisplayName()));
            }

            if(null != nextElement) {
                return requestElementExecution(token, nextElement);
            } else {
                //should never arrive
                token.setException("Invalid workflow schema, workflow activity doesn't have transition defined. Last item:["+currentItem.getDisplayName()+"]");
                handleWorkflowTokenEnded(token, "failed");
                return null; //end of run programatically
            }
        }
        catch (Exception e)
        {
            // Persistence and workflow-loading errors end up here and fail the whole token with
            // the exception's message.
            log.error("Unexpected error while treating workflow transition for wfExecution["+workflowTokenId+"]", e);
            token.setException(e.getMessage());
            handleWorkflowTokenEnded(token, "failed");
            return null; //end of run programatically
        }
    }

    /**
     * Clears fail-from-exception once the failure has reached a handler: a catching item, an end
     * item, or the workflow's default error handler as the next element. After that, system
     * exception handling applies again to later failures.
     */
    private void updateSystemErrorHandlerState(WorkflowToken token, Workflow currentWorkflow, WorkflowItem currentItem, TransitionType transitionType,
            WorkflowItem nextElement) throws RemoteException, DunesServerException
    {
        if(((TransitionType.exception.equals(transitionType) || TransitionType.exceptionInLoopInitializer.equals(transitionType)) && currentItem.isExceptionCatched(transitionType)) ||
           (TransitionType.failFromException.equals(transitionType) && isDefaultErrorHandler(nextElement, currentWorkflow)) ||
           (TransitionType.exception.equals(transitionType) && currentItem instanceof WorkflowItemEnd) ||
           (TransitionType.exception.equals(transitionType)  && isDefaultErrorHandler(nextElement, currentWorkflow))) {
            token.setFailFromException(false);
        }
    }

    /**
     * Checks if the next element to be executed is the defaultErrorHandler of the current workflow.
     */
    private boolean isDefaultErrorHandler(WorkflowItem nextElement, Workflow currentWorkflow) throws RemoteException, DunesServerException
    {
        return nextElement != null && nextElement.getName().equals(currentWorkflow.getDefaultErrorHandlerItemName());
    }

    /**
     * End items ignore the default error handler. Otherwise it applies when the workflow names one
     * and the token is not already running it.
     */
    private boolean hasDefaultErrorHandlerEnabled(WorkflowItem currentItem, WorkflowToken token,Workflow currentWorkflow) {
        if(currentItem instanceof WorkflowItemEnd) {
            //if the current item is an end item the default error handler has no effect
            return false;
        } else {
            return currentWorkflow.getDefaultErrorHandlerItemName() != null && !token.isInDefaultErrorHandler();
        }
    }

    /**
     * Expected size of the cache stack for an execution stack of n workflows. That is one root
     * cache plus two per nested level: the calling item's cache and the child workflow's cache.
     * For example, n=1 gives 1 and n=3 gives 5.
     */
    private int calculateExpectedCacheLevels(IdStack executionStack) {
       return (executionStack.getElementCount() - 1) * 2 + 1;
    }

    /**
     * Resumes an item, such as the parent's call item after a child ends, through its runner, with
     * output variables built from the current attribute stack. A cancel may interrupt the thread
     * while this runs. A missing runner or a null result becomes an exception result, so the loop
     * routes it like any other failure.
     */
    private <T extends WorkflowItem> ActivityResult requestElementResume(ActivityResult innerResult,
                                                                         WorkflowToken token,
                                                                         T item
                                                                         )
    {
        allowThreadInterruptions();
        try {
            if (isCanceled()) { // can occur if workflow is cancelled whereas notification arrives
                setStatus(Status.canceled); // can be cancelled because stopped, then not marked as canceled outside this if
                return null;
            }
            ActivityResult resumeResult = null;
            AbstractWorkflowItemRunner<T> currentItemRunner = (AbstractWorkflowItemRunner<T>)
                    activityRunnerRegistry.runnerFor(item.getClass());
            if (currentItemRunner != null) {
                final Collection<ExecutionWorkflowTokenAttribute> outputs = WorkflowTokenStackHelper.createOutputVariables(item, token.getCurrentAttributeStack());
                resumeResult = currentItemRunner.resume(innerResult,createActivityContext(token.isInSubWorkflow()),token, item,outputs);
            }
            if (resumeResult != null) {
                return resumeResult;
            }
            //should never happen
            return new ActivityResult(TransitionType.exception, new RuntimeException("Internal error: Workflow item runner didn't return valid result"));
        } finally {
            disallowThreadInterruptions();
        }
    }

    /**
     * Each runner receives this handler, the script log service, the current execution context and
     * the factory, plus whether it runs inside a nested workflow.
     */
    private ActivityContext createActivityContext(boolean inSubWorkflow) {
        return new ActivityContext(this, this.scriptLogHandler, executionContext, getVSOFactory(), inSubWorkflow);
    }
    
    /**
     * Finds the item named at the top of the token's item stack, in the workflow at the top of its
     * execution stack, loading that workflow when it differs from the held one. Callers treat a
     * null result as a missing item.
     */
    private WorkflowItem getCurrentWorkflowItem(WorkflowToken token) throws RemoteException, DunesServerException {
        String workflowId = token.getCurrentWfExecution();
        Workflow currentWorkflow = workflow; //Use local cache first
        if (!workflow.getId().equals(workflowId))
        {
            currentWorkflow = loadWorkflowWithContent(workflowId, true);
        }
        String currItemName = token.getCurrentItemName();
        return currentWorkflow.findItemWithName(currItemName);
    }

    /**
     * Loads a workflow with its content, optionally forcing its items to load, then unregisters it
     * from the factory cache; a NotRegisteredException there is only logged.
     */
    private Workflow loadWorkflowWithContent(String workflowId, boolean loadItems) throws RemoteException, DunesServerException {
        final Workflow currentWorkflow = workflowFactory.getWorkflowForId(workflowId);
        if (loadItems) {
            currentWorkflow.getWorkflowItems();
        }
        currentWorkflow.loadContent();
        try {
            workflowFactory.unregisterObject(currentWorkflow);
        } catch (NotRegisteredException e) {
            //We don't want to have it in the cache, so we remove it as soon as we can
            log.debug("Unable to unregister workflow",e);
        }
        return currentWorkflow;
    }

    /**
     * Chooses the item to run after the current one. The __item-undefined__ placeholder means the
     * current workflow has not started, so its root item is returned. With resume-from-failed
     * enabled, exception and resumeFromException transitions take the next item from the system
     * exception handler. Otherwise the current item's transition for the given type decides, and a
     * current item that is missing from the workflow throws.
     */
    private WorkflowItem getNextWorkflowItem(WorkflowToken token, TransitionType type)
            throws RemoteException, DunesServerException {
        String currItemName = token.getCurrentItemName();
        Workflow currentWorkflow = getCurrentWorkflow(token);
        WorkflowItem currentItem = null;
        if (currItemName.equals("__item-undefined__")) {
            currItemName = currentWorkflow.getRootItemName();
            currentItem = currentWorkflow.findItemWithName(currItemName);
        } else {
            if((TransitionType.exception.equals(type) || TransitionType.exceptionInLoopInitializer.equals(type))
                && isSystemExceptionHandlingEnabled(null, token))
            {
                return systemExceptionHandler.popNextWorkflowItem();
            }
            if(TransitionType.resumeFromException.equals(type) && isSystemExceptionHandlingEnabled(null, token))
            {
                return systemExceptionHandler.popNextWorkflowItem();
            }
            currentItem = currentWorkflow.findItemWithName(currItemName);
            if (currentItem == null) {
                throw new IllegalStateException("Inconsistency in workflow token, the stack current item is '"
                                                + currentItem + "' and this item does not exist in the workflow '"
                                                + currentWorkflow.getName() + "' anymore");
            }
            return currentItem.findItemFor(type);
        }
        return currentItem;
    }

    /**
     * Same lookup as in getCurrentWorkflowItem, but it also works before the workflow field has
     * been set.
     */
    protected Workflow getCurrentWorkflow(WorkflowToken token) throws RemoteException, DunesServerException {
        String workflowId = token.getCurrentWfExecution();
        Workflow currentWorkflow = workflow; //Use local cache first
        if(workflow == null || !workflow.getId().equals(workflowId)) {
            currentWorkflow = loadWorkflowWithContent(workflowId, true);
        }
        return currentWorkflow;
    }

    /**
     * Persists the waiting or suspended state together with the content, sends a notification, and
     * writes a paused or suspended log entry depending on status. It then sets the status to
     * waiting, so the final-state logic leaves the token open and end() keeps the handler
     * registered.
     */
    protected void markTokenAsWaitingOrSupended(WorkflowToken token, String status) {
        token.setCurrentItemState(status);
        token.setGlobalState(status);
        token.refreshUpdatedTime();
        checkpointWorkflowToken(token);
        fireNotification(token);
        if(status.equals("suspended")) {
            writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionPaused, token.getId(), createMessage(token, null, LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_SUSPENDED",new Object[]{token.getName()})));
        } else {
            writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionPaused, token.getId(), createMessage(token, null, LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_PAUSED", new Object[]{token.getName()})));
        }
        setStatus(Status.waiting);
    }

    /**
     * Opens a nested workflow frame. The child's attributes are built from its definition and the
     * call's arguments. Each of the five token stacks gets one entry, so they stay aligned with
     * popTokenStack, which pops the same five. The pushed cache is the child workflow's own level.
     */
    private void pushWorkflowTokenStack(IExecutionContext context, WorkflowToken token) throws RemoteException, DunesServerException {
        final Workflow currWorkflow = loadWorkflowWithContent(context.getWorkflowId(), false);
        final Collection<WorkflowTokenAttribute> tokenAttributes =
                WorkflowTokenStackHelper.createWorkflowTokenAttributes(currWorkflow, context.getArguments());
        token.pushAttributesInStack(tokenAttributes);
        token.pushExecutionWf(currWorkflow.getId());
        token.pushItemName("__item-undefined__");
        token.pushItemStackForDisplay("__item-undefined__");
        token.pushItemDisplayName("__item-undefined__");
        pushCache(new WorkflowCache());
    }

    /**
     * Handles an exception that leaves a workflow. At the outermost level the token ends, failed
     * for an exception transition. Inside a child, the frame is popped and the child's attributes
     * are bound to the out-bindings of the parent's call item through a cache that is not pushed;
     * the content is then stored and the item set to running again.
     */
    private void popWorkflowTokenStack(Workflow prefWorkflow, WorkflowToken token, ActivityResult result) throws RemoteException, DunesServerException {
        final boolean failed = TransitionType.exception.equals(result.getResultTransition());
        if (!token.isInSubWorkflow()) {
                handleWorkflowTokenEnded(token, failed ? "failed" : "completed");
        } else {
            //end of subWorkflow, we remove the stack and populate out binding
            final Collection<WorkflowTokenAttribute> previousAttributes = popTokenStack(token);
            final WorkflowCache innerWorkflowCache = new WorkflowCache();
            //the current item is now the calling item of the parent workflow
            final WorkflowItem item = getCurrentWorkflowItem(token);
            if (item == null) {
                throw new IllegalStateException("Workflow " + token.getCurrentWfExecution() + " has no element with id : " + token.getCurrentItemName());
            }
            WorkflowTokenStackHelper.populateOutBindings(item, previousAttributes, innerWorkflowCache, token, this);
            token.getWorkflowTokenContent().storeAsXml();
            token.setCurrentItemState("running");
        }
    }

    /**
     * Removes the top frame from all five token stacks, plus one cache level, and returns the
     * child's attributes. The default-error-handler flag is reset because it belonged to the
     * child. It throws when the parent's current item cannot be found, since there would be
     * nowhere to resume.
     */
    private Collection<WorkflowTokenAttribute> popTokenStack(WorkflowToken token) throws RemoteException, DunesServerException {
        final Collection<WorkflowTokenAttribute> previousAttributes = token.popAttributesFromStack();
        token.popExecutionWf();
        token.popItemName();
        token.popItemStackForDisplay();
        token.popItemDisplayName();

        token.setInDefaultErrorHandler(false);

        WorkflowItem item = getCurrentWorkflowItem(token);
        if (item == null) {
            throw new IllegalStateException("Workflow " + token.getCurrentWfExecution() + " has no element with id : " + token.getCurrentItemName());
        }
        popCache();
        return previousAttributes;
    }

    /**
     * Used for the final state chosen in handleTokenExecution. It writes only the token through
     * updateWorkflowTokenState, which logs failures instead of retrying, and leaves the handler
     * status untouched.
     */
    private void markTokenAsFinished(WorkflowToken token, String state, WorkflowEngineLogAction logAction, String eventMessage) {
        token.setGlobalState(state);
        token.setCurrentItemState(state);
        token.setEndDate(new Date());
        token.refreshUpdatedTime();
        updateWorkflowTokenState(token);
        writeLogMessage(logAction, token.getId(), createMessage(token, null, eventMessage));
        fireNotification(token);
    }

    /**
     * Ends the token from inside the run. It persists the content through checkpointWorkflowToken
     * and sets the handler status. The end date it sets also makes handleTokenExecution skip its
     * own final-state logic. Any state other than "failed" counts as completed.
     */
    private void handleWorkflowTokenEnded(WorkflowToken token, String state) {
        token.setGlobalState(state);
        token.setCurrentItemState(state);
        token.setEndDate(new Date());
        token.refreshUpdatedTime();
        checkpointWorkflowToken(token);
        if ("failed".equals(state)) {
            setStatus(Status.failed);
            writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionFailed, token.getId(), createMessage(token, LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_FAILED", new Object[]{token.getName()}), token.getException()));
        } else {
            setStatus(Status.completed);
            writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionFinished, token.getId(), createMessage(token, LOCALIZATOR.getResourceString("WORKFLOW_EXECUTION_FINISHED", new Object[]{token.getName()}), null));
        }
        fireNotification(token);
    }

    /**
     * Executes one item while cancel interrupts are allowed. A cancel that arrived in the meantime
     * stops the run here. Business-state changes are logged and stored first. Any Exception
     * becomes an exception result, so the loop applies the normal error routing.
     */
    private ActivityResult requestElementExecution(WorkflowToken workflowToken, WorkflowItem item) {
        allowThreadInterruptions();
        ActivityResult result;
        try {
            if (isCanceled()) { // can occur if workflow is cancelled whereas notification arrives
                setStatus(Status.canceled); // can be cancelled because stopped, then not marked as canceled outside this if
                return null;
            }
            //override cancel / description / business states with defaults - none
            String businessState = BusinessStateHelper.performBusinessStateChangeOperations(this, workflowToken, item);

            if(businessState != null) {
                writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionBusinessStatusChanged, workflowToken.getId(),
                                createMessage(workflowToken, null, businessState));
                updateWorkflowTokenState(workflowToken);
            }

            result = executeItem(workflowToken, item);
        } catch (Exception t) {
            result = new ActivityResult(TransitionType.exception, t);
            return result;
        } finally {
            disallowThreadInterruptions();
        }
        return result;
    }

    /**
     * Makes the item current on the token and sends a notification before running it. Items with a
     * runner get a new cache level, bound inputs and token-scope inputs. End items without a
     * runner give an end transition, or an exception in end mode 1. Any other item type gives an
     * exception result.
     */
    protected ActivityResult executeItem(WorkflowToken workflowToken, WorkflowItem item) throws Exception
    {
        updateWorkflowTokenDisplayItem(workflowToken, item.getName());
        workflowToken.setCurrentItemName(item.getName());
        workflowToken.setCurrentItemStackForDisplay(item.getName());
        workflowToken.setCurrentItemDisplayName(item.getDisplayName());
        workflowToken.setGlobalState("running");
        workflowToken.setCurrentItemState("running");
        workflowToken.refreshUpdatedTime();
        fireNotification(workflowToken);

        AbstractWorkflowItemRunner<WorkflowItem> currentItemRunner = (AbstractWorkflowItemRunner<WorkflowItem>)
                activityRunnerRegistry.runnerFor(item.getClass());
        ActivityResult result;
        final Collection<WorkflowTokenAttribute> attrList = WorkflowTokenStackHelper.
                getCurrentAttributes(workflowToken);

        if (null != currentItemRunner) {
            // pushCache returns the cache that was on top before the push. Bindings are therefore
            // resolved against the enclosing cache, while the new empty level belongs to this item
            // until populateTokenStateFromResult or processException pops it.
            final WorkflowCache workflowCache = pushCache(new WorkflowCache());
            final Collection<ExecutionWorkflowTokenAttribute> inputs =
                    WorkflowTokenStackHelper.populateInputBinding(item, attrList, workflowCache, this);
            final Collection<ExecutionWorkflowTokenAttribute> outputs =
                    WorkflowTokenStackHelper.createOutputVariables(item, attrList);
            inputs.addAll(WorkflowTokenStackHelper.populateTokenScopeInputs(attrList, workflowCache, this));
            result = currentItemRunner.execute(createActivityContext(workflowToken.isInSubWorkflow()),
                                               workflowToken, item, inputs, outputs);
        } else if(item instanceof WorkflowItemEnd) {
            final WorkflowItemEnd itemEnd = (WorkflowItemEnd) item;
            // End mode 1 raises an error, whose message comes from retrieveExceptionToThrow.
            if(itemEnd.getEndMode() == 1) {
                // If the error binding is defined, throws an exception according to the binding.
                final String exToThrow = retrieveExceptionToThrow(itemEnd, attrList);
                if (exToThrow != null) {
                    result = new ActivityResult(TransitionType.exception, new RuntimeException(exToThrow));
                } else {
                    // The binding for exception has not been populated. The process will consider the last catched excpetion
                    // as described in the behaviour 'when there is no exception binding'.
                    result = new ActivityResult(TransitionType.exception, null);
                 }
            } else {
                result = new ActivityResult(TransitionType.end, null);
            }
        } else {
            log.warn("WorkflowItem ('"+item.getClass().getName()+"') is not managed yet for wfExecution["+workflowTokenId+"]");
            //should not be possible at runtime
            result = new ActivityResult(TransitionType.exception,
                    new RuntimeException("Invalid workflow item type: "+ item.getClass().getName()));
        }
        return result;
    }

    /**
     * Persists the token and its content, cleaning up finished tokens first. Credentials are
     * copied under the handler lock, so a concurrent changeUserToken cannot leave a mixed user and
     * password pair. It passes 12 and 3000 to StubbornRetrier; if that still fails, a
     * RuntimeException propagates to the caller.
     */
    private void checkpointWorkflowToken(WorkflowToken token) {
        // Clean up the token when it has reached a finished state
        if(token.isFinishedState()) {
            WorkflowTokenStackHelper.cleanupWorkflowToken(token, workflowFactory);
        }

        // Store the token together with its content, retrying on failure
        try {
            StubbornRetrier.retryAtAllCosts(12, 3000, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    synchronized (WorkflowHandler.this) {
                        token.setRunningUserName(runningUserName);
                        token.setRunningPassword(password);
                    }
                    workflowFactory.updateWorkflowTokenWithContent(token, token.getWorkflowTokenContent());
                    return null;
                }
            });
        } catch (Exception e) {
           throw new RuntimeException("Error...", e);
        }
    }

    /**
     * Applies a result to the token. Out-bindings come from the popped item cache when the result
     * has attributes and an item is known. The transition type is stored for later steps, and
     * exception bindings are filled for error transitions. The item is then marked as running.
     */
    private void populateTokenStateFromResult(WorkflowToken token, WorkflowItem item, ActivityResult result)
    {
        if ((null != result) && (null != result.getResultAttributes())) {
            //if item is null this means we are exiting a nested workflow (resumed from call item)
            if(null != item) {
                WorkflowTokenStackHelper.populateOutBindings(item, result.getResultAttributes(),
                        popCache(), token, this);
            }
        }
        if(result != null) {
            token.setTransitionType(result.getResultTransition());
        }

        if (result != null && result.getResultTransition() != null && result.getResultTransition().isErrorTransition()) {
            WorkflowTokenStackHelper.populateExceptionBinding(item, token, result, this);
        }
        token.setCurrentItemState("running");
        token.refreshUpdatedTime();
    }

    /**
     * Builds the in-parameters from the workflow's parameter list and the current attribute stack,
     * then has WorkflowParameterValidator check them against the workflow using the connected
     * factory.
     */
    private Collection<ParameterValidationProblem> validateWorkflowParameters(WorkflowToken workflowToken)
    {
        // Retrieve initially provided signature
        Collection<WorkflowTokenAttribute> attributes = WorkflowTokenStackHelper.createInParameters(
                workflow.getParameters(), workflowToken.getCurrentAttributeStack());
        return WorkflowParameterValidator.validateWorkflowInputs(workflow, attributes, factory);
    }

    /**
     * Looks for the end item's exception binding among the local attributes and returns its value.
     * A matching attribute with a null or empty value gives "Exception binding empty". A missing
     * binding name or no matching local attribute gives "Exception binding no set".
     */
    private String retrieveExceptionToThrow(WorkflowItemEnd itemEnd, Collection<WorkflowTokenAttribute> attrs)
    {
        final String exBindingName = itemEnd.getExceptionBindingName();
        if (exBindingName != null) {
            for (WorkflowTokenAttribute attr : attrs) {
                if (attr.getScope().equals(IArgument.Scope.LOCAL) && attr.getName().equals(exBindingName)) {
                    if(attr.getValue() != null && !attr.getValue().equals(""))
                    {
                        return attr.getValue();
                    }
                    return "Exception binding empty";
                }
            }
        }
        return "Exception binding no set";
    }

    /**
     * Produces the first result for a token that was waiting. A received signal resumes the item
     * with status running, a timeout raises an exception, and with no signal the item runs again.
     * The waiting status is reset to none after use, so the same signal is never applied twice.
     */
    private ActivityResult handleResumeWaitingOnSignal(WorkflowToken workflowToken) throws RemoteException, DunesServerException {
        ActivityResult result = null;
        final WaitingStatus waiting = getWaitingStatus();

        if (waiting != WaitingStatus.none) {
            final ActivityResult signalResult = new ActivityResult();
            setStatus(Status.active);
            if (waiting == WaitingStatus.completed) {
                //a signal was received
                workflowToken.setGlobalState("running");
                updateWorkflowTokenState(workflowToken);
                signalResult.setActivityStatus("running");
                synchronizeCache(workflowToken);
                
                // Resume-from-failed applies only when this handler was resumed, the feature is
                // enabled for the token, and prepareForResumeAfterException stored the failed
                // element. The stored transition and message then drive the next step.
                final boolean isResumedFromFailed = this.resumed && isSystemExceptionHandlingEnabled(null, workflowToken) &&
                        this.systemExceptionHandler.getExceptionElementInfo() != null;
                if(isResumedFromFailed) {
                    final ExceptionElementInfo failedInfo = this.systemExceptionHandler.getExceptionElementInfo();
                    signalResult.setResultTransition(failedInfo.getTransition());
                    signalResult.setException(new Exception(failedInfo.getException()));
                    Workflow currentWorkflow = getCurrentWorkflow(workflowToken);
                    this.systemExceptionHandler.resumeAfterException(workflowToken, currentWorkflow);
                }
            } else if (waiting == WaitingStatus.failed) {
                // timeOut
                signalResult.setResultTransition(TransitionType.exception);
                signalResult.setException(new RuntimeException("Timeout on signal"));
            }
            result = signalResult;
            setWaitingStatus(WaitingStatus.none);
        } else {
            //no signal: execute the current activity again
            WorkflowItem item = null;
            // A token waiting on an error re-enters at the item chosen by the system exception
            // handler; otherwise the current item runs again.
            if(isWaitingOnError(workflowToken)) {
                this.systemExceptionHandler.resumeAfterRestart(workflowToken);
                item = systemExceptionHandler.popNextWorkflowItem();
            } else {
                item = getCurrentWorkflowItem(workflowToken);
            }
            result = requestElementExecution(workflowToken, item);
        }
        return result;
    }

    /**
     * After a restart, initCache rebuilds only the workflow levels. When the level for the waiting
     * item is missing and the item has a runner, one is pushed and its inputs are bound again, so
     * populateTokenStateFromResult can pop it later.
     */
    private void synchronizeCache(WorkflowToken workflowToken)
            throws RemoteException, DunesServerException
    {
        if(this.isCacheUnsynchronized(workflowToken)) {
            WorkflowItem currentItem = getCurrentWorkflowItem(workflowToken);
            @SuppressWarnings("unchecked") AbstractWorkflowItemRunner<WorkflowItem> currentItemRunner = (AbstractWorkflowItemRunner<WorkflowItem>)activityRunnerRegistry.runnerFor(currentItem.getClass());
            final Collection<WorkflowTokenAttribute> attrList = WorkflowTokenStackHelper.getCurrentAttributes(workflowToken);
            if (null != currentItemRunner) {
                final WorkflowCache workflowCache = pushCache(new WorkflowCache());
                WorkflowTokenStackHelper.populateInputBinding(currentItem, attrList, workflowCache, this);
                WorkflowTokenStackHelper.populateTokenScopeInputs(attrList, workflowCache, this);
            }
            log.debug("Cache synchronized on workflow item: {}, workflow token: {}", currentItem.getName(), workflowToken.getId());
        }
    }

    /**
     * Compares the stack size minus one with the value for the current nesting. For example, at
     * depth 1 a rebuilt stack of 1 gives 0 against 1, so the item level is reported missing.
     */
    private boolean isCacheUnsynchronized(WorkflowToken token) {
        final int calculatedCacheSize = calculateExpectedCacheLevels(token.getExecutionStack());
        final int expectedSize = objectCacheStack.size() - 1;//We remove the outer cache, the one for root workflow element
        if(expectedSize != calculatedCacheSize) {
            log.debug("Unsynchronized cached detected! Expected cache size: {} differs from calculated size: {}", expectedSize, calculatedCacheSize);
            return true;
        }
        return false;
    }

    /**
     * Public variant of checkpointWorkflowToken that leaves the credentials alone and logs a
     * failure instead of throwing.
     */
    public void updateWorkflowToken(final WorkflowToken workflowToken) {
        try {
            if (workflowToken.isFinishedState()) {
                WorkflowTokenStackHelper.cleanupWorkflowToken(workflowToken, workflowFactory);
            }
            StubbornRetrier.retryAtAllCosts(12, 3000, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    workflowFactory.updateWorkflowTokenWithContent(workflowToken, workflowToken.getWorkflowTokenContent());
                    return null;
                }
            });
        } catch (Exception ex) {
            log.warn("Unable to update a workflow token / content for wfExecution["+workflowTokenId+"]", ex);
        }
    }

    /**
     * Stores only the display stack, so observers can see which item is about to run; errors are
     * logged and do not stop execution.
     */
    private void updateWorkflowTokenDisplayItem(WorkflowToken workflowToken, String displayItem) {
        try
        {
            workflowToken.setCurrentItemStackForDisplay(displayItem);
            workflowFactory.updateWorkflowTokenStackForDisplayOnly(workflowToken);
        }
        catch (Exception ex)
        {
            log.warn("Unable to update display item for wfExecution["+workflowTokenId+"]", ex);
        }
    }

    /**
     * Writes the token without its content and without retrying; errors are only logged.
     */
    public void updateWorkflowTokenState(WorkflowToken workflowToken) {
        try {
            if (workflowToken.isFinishedState()) {
                WorkflowTokenStackHelper.cleanupWorkflowToken(workflowToken, workflowFactory);
            }
            workflowFactory.updateWorkflowTokenOnly(workflowToken);
        } catch (Exception ex) {
            log.warn("Unable to update a workflow token for wfExecution["+workflowTokenId+"]", ex);
        }
    }

    private void setStatus(Status status) {
        this.status = status;
    }

    private Status getStatus() {
        return this.status;
    }

    private WaitingStatus getWaitingStatus() {
        return this.waitingStatus;
    }

    /**
     * True for any terminal status, whether completed, canceled or failed.
     */
    public boolean isCompleted() {
        return (status == Status.completed || status == Status.canceled || status == Status.failed);
    }

    private boolean isWaiting() {
        return (status == Status.waiting);
    }

    private boolean isNotCanceledNorWaiting() {
        return (status != Status.canceled && status != Status.waiting);
    }

    /**
     * Sets whether the next run counts as a resume, which affects its log entry and
     * resume-from-failed handling.
     */
    public void resume(boolean resumed) {
        this.resumed = resumed;
    }

    public MainScriptingObject getMainScriptingObject() {
        return this.mainScriptingObject;
    }

    public IUserToken getUserToken() {
        return factory.getToken();
    }

    public VSOServerFactoryClient getVSOFactory() {
        return factory;
    }

    /**
     * Switches the execution to other credentials. It destroys the old factory session, connects
     * with the new one, and refreshes the display name. It then rebuilds the execution context,
     * keeping the workflow, execution id and arguments but taking the tenant of the new session.
     * It is synchronized with the credential copy in checkpointWorkflowToken.
     */
    public synchronized void changeUserToken(String sessionId, String username, String password)
            throws DunesServerException {
        executionSessionId = sessionId;
        runningUserName = username;
        this.password = password;
        disconnectFactory(true);
        connectFactory();

        initUserName();
        IVcoUserToken vsoUser = securityService.loadTokenForSession(executionSessionId);
        executionContext = new ExecutionContext(sessionId,
                                                displayUserName,
                                                executionContext.getWorkflowId(),
                                                executionContext.getExecutionIdentifier(),
                                                vsoUser.getTenant(), executionContext.getArguments());
        WorkflowExecutionContext.updateUsername(this.runningUserName);
        writeLogMessage(WorkflowEngineLogAction.WorkflowCredentialsChanged, executionContext.getExecutionIdentifier(), createMessage(LOCALIZATOR.getResourceString("CHANGED_RUNNING_CREDENTIALS", new Object[]{displayUserName})));
    }

    /**
     * Returns the previous top level, not the new one. On an empty or missing stack it logs and
     * returns a throwaway cache without pushing anything.
     */
    public WorkflowCache pushCache(WorkflowCache newCache) {
        log.debug("pushCache");
        try {
            WorkflowCache lastCache = objectCacheStack.peek();
            objectCacheStack.push(newCache);
            return lastCache;
        } catch (Exception e) {
            log.error("Error while pushing new cache in the stack for wfExecution["+workflowTokenId+"]", e);
            return new WorkflowCache();
        }
    }

    /**
     * Takes effect only while the stack is null. For an execution stack of n ids it pushes 1 +
     * 2*(n-1) empty caches, matching calculateExpectedCacheLevels; for example, n=2 gives 3. An
     * empty execution stack leaves the cache stack empty.
     */
    public void initCache(IdStack currentExecutionStack) {
        if(objectCacheStack == null) {
            objectCacheStack = new Stack<WorkflowCache>();
            if(currentExecutionStack.getElementCount() > 0) {
                objectCacheStack.push(new WorkflowCache());
               for (int i = 1; i < currentExecutionStack.getElementCount(); i++) {
                  objectCacheStack.push(new WorkflowCache());
                  objectCacheStack.push(new WorkflowCache());
               }
            }
        }
    }

    /**
     * Popping an empty stack logs the error and returns a throwaway cache, so callers never
     * receive null.
     */
    public WorkflowCache popCache() {
        log.debug("popCache");
        try {
            return objectCacheStack.pop();
        } catch (Exception e) {
            log.error("Error while poping cache for wfExecution["+workflowTokenId+"]", e);
            return new WorkflowCache();
        }
    }

    public void discardCurrentCache() {
        popCache();
    }

    /**
     * Reads only the top level of the stack; when there is no level, it logs the error and returns
     * null.
     */
    public Object getAttributeFromCache(WorkflowTokenAttribute attributeName) {
        try {
            log.debug("getAttributeFromCache "+attributeName);
            return objectCacheStack.peek().get(attributeName);
        } catch (Exception e) {
            log.error("Error when retriving item '"+attributeName+"' from Cache for wfExecution["+workflowTokenId+"]", e);
            return null;
        }
    }

    /**
     * Nothing is stored when the system property has turned caching off. Rhino ConsString values
     * are flattened to String before they are stored.
     */
    public void setAttributeToCache(IArgument attribute, Object value) {
        try {
            if (!useCache) {
                return;
            }
            log.debug("setAttributeToCache "+attribute.getName());
            if(value instanceof ConsString) {
                value = value.toString();
            }
            objectCacheStack.peek().put(attribute, value);
        } catch (Exception e) {
            log.error("Error when inserting item '"+attribute.getName()+"' in Cache for wfExecution["+workflowTokenId+"]", e);
        }
    }

    /**
     * Stores null for the attribute in the top level rather than removing the key.
     */
    public void clearAttributeFromCache(WorkflowTokenAttribute attribute) {
        setAttributeToCache(attribute, null);
    }

    protected WorkflowCache peekCache() {
        log.debug("peekCache");
        try {
            return objectCacheStack.peek();
        } catch (Exception e) {
            log.error("Error while peeking cache", e);
            return new WorkflowCache();
        }
    }

    /**
     * Creates a client through factoryClientFactoty and connects it with the execution's session
     * id inside a read-rights callback. Any failure is logged and rethrown as DunesServerException
     * carrying only the original message.
     */
    private void connectFactory() throws DunesServerException {
        try {
            factory = factoryClientFactoty.createFactoryClient();

            // connect the factory with the read right set
            final AccessRights rights = new AccessRights("read_access_rights_for_server_object");
            rights.setRights(String.valueOf('r'));
            final AccessRightsTemplate template = new AccessRightsTemplate(factory);
            template.executeWithAccessRights(new AccessRightsCallback<Object>() {
                public Object execute(IVSOFactoryClient factory)
                throws Exception
                {
                    VSOServerFactoryClient f = (VSOServerFactoryClient)factory;
                    f.connect(executionSessionId);
                    return null;
                }
            }, rights);

        } catch (Exception ex) {
            log.error("Cannot connect factory (Reason: " + ex.getMessage() + ") for wfExecution["+workflowTokenId+"]");
            log.debug("Cannot connect factory", ex);
            final DunesServerException cause = new DunesServerException(ex.getMessage());
            throw cause;
        }
    }

    /**
     * destroySession decides whether the server session ends with the connection. The field is
     * cleared in both cases, so a later connectFactory starts with a new client.
     */
    private void disconnectFactory(boolean destroySession) {
        if (factory != null) {
            try {
                log.debug("Disconnect factory for WorkflowHandler ("+workflowTokenId+"), with clean session["+destroySession+"]");
                factory.disconnect(destroySession);
            } catch (Exception ex) {
                IgnoredException.ignore(ex);
            }
            factory = null;
        }
    }

    /**
     * Cleanup run at the end of every loaded run. It disconnects the factory, empties the caches,
     * unregisters the handler unless it is waiting, and leaves the scripting object and Rhino
     * context. Scripting cleanup errors are logged, and the finally block always runs.
     */
    private void end() {
        log.debug("Ending WorkflowHandler ("+workflowTokenId+"), with status["+status+"]");
        try {
            final boolean waiting = isWaiting();
            // A waiting or interrupted run keeps its session, so the execution can continue under
            // it later; otherwise the session is destroyed.
            disconnectFactory(!waiting && !isInterrupted());

            clearCache();

            if (workflowTokenId != null) {
                // A waiting handler stays registered so a signal can reach it; all others are
                // removed from the holder.
                if (!waiting) {
                    removeHandler(false);
                }

                try {
                    mainScriptingObject.exit();
                    log.debug("MainScriptingObject exited");
                    if(Context.getCurrentContext() != null) {
                        // exit the context if it exists
                        Context.exit();
                        log.debug("Context exited");
                    }

                } catch (Exception ex) {
                    log.warn("Unable to Clean Scripting context for wfExecution["+workflowTokenId+"]", ex);
                }
            }
        } finally {
            // Reset so that a later run of this handler does not see an old cancel; done is
            // released last, after all cleanup.
            pendingCancel = false;
            done.set(true);
        }
    }

    /**
     * Empties each level but leaves the stack and its size in place.
     */
    private void clearCache() {
        //to be sure we don't keep cache
        if (objectCacheStack != null) {
            for (WorkflowCache cache : objectCacheStack) {
                cache.clear();
            }
        }
    }

    /**
     * userName is not used. The cancel is logged first and then requested through cancelWorkflow.
     */
    public void cancel(String userName) throws DunesServerException {
        writeLogMessage(WorkflowEngineLogAction.WorkflowExecutionCancelling, workflowTokenId, createMessage((String)null));
        cancelWorkflow();
    }

    /**
     * Posts an "edit" message with the display user, session id, client id and token to the
     * notification handler, if one is set.
     */
    private void fireNotification(WorkflowToken token) {
        if(null!=notificationHandler) {
            WorkflowTokenExecutionMessage workflowTokenExecutionMessage =
                    new WorkflowTokenExecutionMessage(
                            displayUserName, executionSessionId,
                            getVSOFactory().getClientId(), token,"edit");
            notificationHandler.postNotification(workflowTokenExecutionMessage);
        } else {
            log.debug("No NotificationHandler configured!!!");
        }
    }
    private void writeLogMessage(WorkflowEngineLogAction action, String tokenId, WorkflowLogMessage message) {
        if(null!=logHandler) {
            logHandler.postLogMessage(action, tokenId,message);
        } else {
            log.debug("No LogHandler configured!!!");
        }
    }

    /**
     * Reloads the token by id for callers that have none at hand, such as cancel; the reload may
     * retry with waits like loadWorkflowToken.
     */
    private WorkflowLogMessage createMessage(String shortDescription,
                                             String longDescription) {
        WorkflowToken token = loadWorkflowToken();
        return createMessage(token, shortDescription, longDescription);
    }

    /**
     * Builds a log entry for the token. The token URI falls back to the raw token id when encoding
     * fails. The first id of the token's execution stack and the tenant of the session's user
     * token are attached.
     */
    private WorkflowLogMessage createMessage(WorkflowToken token,
                                             String shortDescription,
                                             String longDescription) {
        String tokenURI;
        try {
            tokenURI = URIGenerator.toUri(token).toString();
        } catch (UnsupportedEncodingException e) {
            tokenURI = workflowTokenId;
        }
        IVcoUserToken vsoUser = securityService.loadTokenForSession(executionSessionId);
        WorkflowLogMessage message =
            new WorkflowLogMessage(tokenURI,
                                  null,
                                  new IdStack(token.getWfExecutionStack()).getFirstStackId(),
                                  displayUserName,
                                  vsoUser.getTenant());
        message.setLongDescription(longDescription);
        message.setShortDescription(shortDescription);
        return message;
    }

    private WorkflowLogMessage createMessage(String longDescription) {
        return createMessage(null, longDescription);
    }

    /**
     * Failures while unregistering from the holder are only logged, so end() can still finish.
     */
    private void removeHandler(boolean interrupt) {
        try {
            handlersHolder.removeWorkflowHandler(workflowTokenId, interrupt);
        } catch (Exception ex) {
            log.warn("Unable to remove WorkflowHandler for wfExecution["+workflowTokenId+"]", ex);
        }
    }

    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public VcoSecurityService getSecurityService() {
        return securityService;
    }

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    /**
     * Default client factory; it turns notifications off on each client it creates.
     */
    private static class LocalVSOFactoryClientFactory implements IVSOFactoryClientFactory {
        @Override
        public VSOServerFactoryClient createFactoryClient() {
            VSOServerFactoryClient factory = new VSOServerFactoryClient();
            factory.setNotificationEnabled(false);
            return factory;
        }
    }

    public void setFactoryClientFactoty(IVSOFactoryClientFactory factoryClientFactoty) {
        this.factoryClientFactoty = factoryClientFactoty;
    }

    public void setLogHandler(WorkflowLogHandler notificationHandler) {
        this.logHandler = notificationHandler;
    }

    public void setScriptLogHandler(ILoggingService logService) {
        this.scriptLogHandler = logService;
    }

    public void setSystemResumeFromFailedEnabled(boolean value) {
        this.systemResumeFromFailedEnabled = value;
    }

    public void setWaitingStatus(WaitingStatus waitingStatus) {
        this.waitingStatus = waitingStatus;
    }

    public void markAsCanceled() {
        setStatus(Status.canceled);
    }

    public boolean wasResumed() {
        return resumed;
    }

    public String getExecutionSessionId() {
        return executionSessionId;
    }

    /**
     * Returns false while a failure is being handled as fail-from-exception, and for end items.
     * Otherwise the root workflow decides: mode 0 uses the handler-wide setting, mode 1 enables
     * the feature, and any other mode disables it. Errors while loading the root workflow surface
     * as RuntimeException.
     */
    public boolean isSystemExceptionHandlingEnabled(WorkflowItem currentItem, WorkflowToken token) {
        if(token.isFailFromException()) {
            return false;
        }
        if(currentItem instanceof WorkflowItemEnd) {
            return false;
        }
        Workflow workflow;
        try {
            workflow = token.getRootWorkflow();
            workflow.loadContent();
        } catch (RemoteException e) {
            throw new RuntimeException("Error...", e);
        } catch (DunesServerException e) {
            throw new RuntimeException("Error...", e);
        }
        if(workflow.getResumeFromFailedMode() == 0) {
             return systemResumeFromFailedEnabled;
        } else {
            return workflow.getResumeFromFailedMode() == 1;
        }
    }

    /**
     * True only when resume-from-failed is enabled, the global state is "waiting", and both the
     * exception text and the failed element name are non-blank.
     */
    public boolean isWaitingOnError(WorkflowToken token) {
        return isSystemExceptionHandlingEnabled(null, token) && "waiting".equals(token.getGlobalState()) &&
                        StringUtils.hasText(token.getException()) && StringUtils.hasText(token.getExceptionElementName());
    }

    public boolean checkIfAnswerFromException(WorkflowInput input) {
        return ErrorWorkflowInput.isErrorWorkflowInput(input);
    }

    /**
     * Stores the failed element, its message and the transition chosen by the user's answer, so
     * that handleResumeWaitingOnSignal can replay it. A null input means failFromException, which
     * is what prepareForFailResumeAfterException relies on.
     */
    public void prepareForResumeAfterException(WorkflowToken token, WorkflowInput workflowInput) {
        if(isSystemExceptionHandlingEnabled(null, token)) {
            final String exception = token.getException();
            final String exceptionElement = token.getExceptionElementName();
            TransitionType transition;
            if(workflowInput != null) {
                transition = ErrorWorkflowInput.getTransitionFromAnswer(workflowInput.getAttributes());
            } else {
                transition = TransitionType.failFromException;
            }
            this.systemExceptionHandler.setExceptionElementInfo(new ExceptionElementInfo(exceptionElement, transition, exception));
        }
    }

    public void prepareForFailResumeAfterException(WorkflowToken token) {
        prepareForResumeAfterException(token, null);
    }

    private void allowThreadInterruptions() {
        synchronized (allowedThreadInterruptions) {
            allowedThreadInterruptions.incrementAndGet();
        }
    }

    /**
     * Logs an error when called with the counter already at zero, then decrements anyway.
     */
    private void disallowThreadInterruptions() {
        synchronized (allowedThreadInterruptions) {
            if (allowedThreadInterruptions.get() == 0) {
                log.error("Workflow handler thread interruptions are mismanagement. " +
                "Cancel workflows might be broken for wfExecution["+workflowTokenId+"]");
            }
            allowedThreadInterruptions.decrementAndGet();
        }
    }

    /**
     * Interrupts only while an item is executing; otherwise the pending cancel flag stops the loop
     * at the next check.
     */
    private void interruptRunningThread() {
        synchronized (allowedThreadInterruptions) {
            if (allowedThreadInterruptions.get() > 0) {
                terminate();
            }
        }
    }

    /**
     * Runs the item runner's cleanup, then drops the item's cache level unless the item is an end
     * item, since executeItem pushes no level for those. At the outermost level the token fails,
     * recording the exception message and the element name. Inside a child, the frame is popped
     * and an exception result is returned, so the parent's call item goes through the same
     * routing.
     */
    private ActivityResult processException(WorkflowToken token,
            Workflow currentWorkflow, WorkflowItem currentItem, ActivityResult result)
            throws RemoteException, DunesServerException {
        cleanUpAfterException(token, currentItem);

        if(!(currentItem instanceof WorkflowItemEnd)) {
            //The current cache is a workflow local cache, It must be removed.
            discardCurrentCache();
        }

        if (!token.isInSubWorkflow()) {
            final String exception = result.getException() != null
                ? result.getException().getMessage() : null;
            token.setException(exception);
            if(StringUtils.hasText(currentItem.getName())) {
                token.setExceptionElementName(currentItem.getName());
            }
            handleWorkflowTokenEnded(token, "failed");
            return null;//end of process
        }
        //in sub wf exception case, we go up the stack
        popWorkflowTokenStack(currentWorkflow, token, result);
        result.setResultTransition(TransitionType.exception);
        return result;
    }

    /**
     * Gives the item's runner a chance to clean up after the failure; items with no runner are
     * skipped.
     */
    private void cleanUpAfterException(WorkflowToken token, WorkflowItem currentItem) {
        AbstractWorkflowItemRunner<WorkflowItem> currentItemRunner = (AbstractWorkflowItemRunner<WorkflowItem>) activityRunnerRegistry.runnerFor(currentItem.getClass());
        //currentItemRunner can be null for end item
        if(currentItemRunner != null) {
            currentItemRunner.cleanUpAfterException(token);
        }
    }

    /**
     * Waits up to timeOut milliseconds for end() to complete done. A timeout, failure or interrupt
     * is only logged, so callers cannot tell whether termination happened.
     */
    void awaitTermination(long timeOut)
    {
        try
        {
            this.done.get(timeOut, TimeUnit.MILLISECONDS);
            log.debug("Workflow handler {} terminated.", getExecutionSessionId());
        }
        catch (TimeoutException e)
        {
            log.warn("TimeOut awaiting termination!!!");
        }
        catch (ExecutionException e)
        {
            log.debug("Error in awaiting termination", e);
        }
        catch (InterruptedException e)
        {
            log.debug("Error in awaiting termination", e);
        }
    }

    void markAsInterrupted()
    {
        setInterrupted();
    }

    /**
     * True when the thread was stopped for a reason other than a cancel, the case in which the
     * token is left open for a later restart.
     */
    public boolean isShutdown() {
        return isInterrupted() && !isCanceled();
    }
}
