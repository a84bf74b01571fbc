/*
 * Runs, cancels and resumes workflow executions, and persists each execution's WorkflowToken
 * through the server factory. A new run builds a token from the workflow definition and the
 * caller's parameters, inserts it, and then either starts it locally or publishes an execution
 * request when a publisher is set. Cancellation first climbs from a sub-workflow run to its
 * parent, then cancels depth-first, children before parents, including remote children. Answering
 * a user input persists the answer and publishes a signal, and resume messages are handed to a
 * five-thread pool whose WorkflowHandlerStarter tasks rebuild a handler and submit it. Spring's
 * afterPropertiesSet creates the handler executor and sets isRunning, destroy clears it, and both
 * share isRunningLock with executeWorkflowHandler.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.exception.WorkflowEngineInvalidStateException;
import ch.dunes.workflow.engine.mbean.helper.ErrorWorkflowInput;
import ch.dunes.workflow.engine.mbean.helper.WorkflowCache;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandler;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandlerCleaner;
import ch.dunes.workflow.engine.mbean.helper.WorkflowLogger;
import ch.dunes.workflow.engine.mbean.helper.WorkflowTokenStackHelper;
import ch.dunes.workflow.engine.mbean.helper.WorkflowsHolder;
import ch.dunes.workflow.engine.mbean.logging.WorkflowEngineLogAction;
import ch.dunes.workflow.engine.mbean.logging.WorkflowLogHandler;
import ch.dunes.workflow.engine.mbean.logging.WorkflowLogMessage;
import ch.dunes.workflow.engine.mbean.notification.WorkflowNotificationHandler;
import ch.dunes.workflow.engine.mbean.notification.WorkflowTokenExecutionMessage;
import ch.dunes.workflow.engine.mbean.runner.WorkflowDisplayer;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

import com.vmware.o11n.messaging.workflow.WorkflowExecutionRequestMessagePublisher;
import com.vmware.o11n.messaging.workflow.WorkflowSignalMessagePublisher;
import com.vmware.o11n.messaging.workflow.jms.WorkflowExecutionMessage;
import com.vmware.o11n.messaging.workflow.jms.WorkflowResumeMessage;
import com.vmware.o11n.messaging.workflow.jms.WorkflowSignalMessage;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.security.util.TokenHelper;
import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * {@link WorkflowEngine} executes workflows by delegating to {@link WorkflowHandler}s
 * and persists their tokens through the server factory.
 */
public class WorkflowEngine implements IWorkflowEngine, InitializingBean, DisposableBean {

    /** Name of the attribute holding the token title */
    private static final String TOKEN_NAME = "__tokenName";

    /**
     * Upper bound on how many times a resumed user interaction is re-read while waiting for it to
     * become answered. Each re-read follows a 500 ms sleep, so the default of 5 allows about 2.5 s
     * of waiting.
     */
    private static final int DEFAULT_MAX_RETRIES = 5;

    /**
     * Read once in the constructor, so changing the system property after the engine is built has
     * no effect.
     */
    private static final String PROP_MAX_RETRIES = "com.vmware.vco.engine.execute.maxretries";

    /**
     * The logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("Execution");

    /**
     * Resources are loaded with WorkflowHandler's class loader from that handler's bundle path, so
     * keys such as USER_INTERACTION_ANSWERED must exist in that bundle.
     */
    private static final Localizator LOCALIZATOR = new Localizator(WorkflowHandler.class.getClassLoader(),
            "ch/dunes/workflow/engine/mbean/helper/WorkflowHandler");

    /**
     * VSO security service.
     */
    private final VcoSecurityService vcoSecurity;

    /**
     * The {@link WorkflowLogHandler} to be used for messaging.
     */
    private WorkflowLogHandler logHandler;

    /**
     * The handler used to post token notifications.
     */
    private WorkflowNotificationHandler notificationHandler;

    /** The holder of the workflow handlers. */
    private final WorkflowsHolder workflowsHolder;

    /** The workflow signal scheduler */
    private IWorkflowSignalScheduler signalScheduler;

    /** The instance of the {@link WorkflowHandlerExecutor} to used */
    private WorkflowHandlerExecutor wfHandlerExecutor;

    /** The workflow resume executor */
    private final ExecutorService workflowResumeExecutor;

    /** The vso server factory client */
    private final VSOServerFactoryClient factory;

    /** The workflow execution request handler */
    private WorkflowExecutionRequestMessagePublisher workflowExecutionRequestMessagePublisher;

    /** The workflow answers handler */
    private WorkflowSignalMessagePublisher workflowSignalMessagePublisher;

    /** The workflow engine client id */
    private String clientId;

    /** The maximum retries while waiting for correct input state */
    private int maxRetries = DEFAULT_MAX_RETRIES;

    /**
     * Injected by field autowiring after construction. It is used only for the cluster check on a
     * rejected submission and for the instance id passed when adopting a workflow input.
     */
    @Autowired
    private INodeService nodeService;

    /** The handler cleaner class. */
    private WorkflowHandlerCleaner wfHandlerCleaner;

    /**
     * Read from a system property in the constructor and passed unchanged to every
     * addWorkflowHandler call, both for new runs and for resumes.
     */
    private boolean systemResumeFromFailedEnabled = false;

    /**
     * Guards isRunning and the creation and shutdown of the handler executor, so a handler is
     * never submitted between destroy's shutdownNow and the flag being cleared.
     */
    private final Object isRunningLock;
    /**
     * False from construction until afterPropertiesSet runs, and false again once destroy has run.
     * While it is false, executeWorkflowHandler refuses work.
     */
    private boolean isRunning;

    /**
     * Default constructor.
     * 
     * @param workflowTokensHolder
     *            the workflows holder
     * @param vcoSecurity
     *            vco security services.
     * @param factory
     *            the persistence utility
     */
    public WorkflowEngine(WorkflowsHolder workflowTokensHolder, final VcoSecurityService vcoSecurity,
            final VSOServerFactoryClient factory) {
        // The lock object is final and created first, so every later synchronized block uses the
        // same monitor.
        this.isRunningLock = new Object();
        this.isRunning = false;
        // Only WorkflowHandlerStarter tasks run here. At most five resumes proceed at once and the
        // rest wait in the pool's queue.
        this.workflowResumeExecutor = Executors.newFixedThreadPool(5);
        this.workflowsHolder = workflowTokensHolder;
        this.vcoSecurity = vcoSecurity;
        this.factory = factory;
        // Example: a value of "10" gives 10 re-reads. "abc" raises NumberFormatException, which is
        // logged as ignored, and 5 is kept. "0" or a negative number means the answered-state loop
        // never sleeps at all.
        final String maxRetriesStr = System.getProperty(PROP_MAX_RETRIES);
        try {
            if (maxRetriesStr != null) {
                maxRetries = Integer.parseInt(maxRetriesStr);
            }
        } catch (final NumberFormatException e) {
            IgnoredException.ignore(String.format("Could not parse property '%s'. Value: ", PROP_MAX_RETRIES), e);
        }

        // Boolean.parseBoolean returns true only for "true" in any case, so an absent or malformed
        // property leaves the feature off.
        systemResumeFromFailedEnabled = Boolean
                .parseBoolean(System.getProperty("com.vmware.vco.engine.execute.resume-from-failed"));
    }

    public WorkflowToken executeNewWorkflow(final String workflowId, final Collection<WorkflowTokenAttribute> parameters,
            final IUserToken userToken) throws DunesServerException {
        // Plain asynchronous run: no preset token id, no task, no explicit title and no debug
        // options.
        return executeNewWorkflow(workflowId, parameters, userToken, null, false, null, null, null);
    }

    public WorkflowToken executeNewWorkflowFromTask(final String workflowId,
            final Collection<WorkflowTokenAttribute> parameters, final IUserToken userToken, final String taskId)
            throws DunesServerException {
        // Same as the plain run, except that the task id is recorded on the new token.
        return executeNewWorkflow(workflowId, parameters, userToken, null, false, taskId, null, null);
    }

    public WorkflowToken executeNewWorkflow(final String workflowId, final String workflowTokenId,
            final Collection<WorkflowTokenAttribute> parameters, final IUserToken userToken)
            throws DunesServerException {
        // The duplicate check runs only when the caller supplies a token id. Any existing token
        // with that id, whatever its state, rejects the request. A blank id skips the check, and
        // the token then starts with the placeholder id.
        if (!StringUtil.isBlank(workflowTokenId)) {
            try {
                // check for duplicate
                final WorkflowToken token = getFactory().getWorkflowTokenForId(workflowTokenId);
                if (null != token) {
                    throw new DunesServerException(
                            "Duplicate execution exception. Workflow instance with id:" + workflowId + ", is in progress!");
                }
            } catch (final RemoteException e) {
                // A remote lookup failure is reported as a server error rather than treated as "no
                // duplicate".
                throw new DunesServerException("Server error...", e);
            }
        }
        return executeNewWorkflow(workflowId, parameters, userToken, workflowTokenId, false, null, null, null);
    }

    public WorkflowToken debugNewWorkflow(final String workflowId, final Collection<WorkflowTokenAttribute> parameters,
            final IUserToken userToken, final DebugOptions options) throws DunesServerException {
        // The debug options travel inside the execution message and reach addWorkflowHandler
        // unchanged.
        return executeNewWorkflow(workflowId, parameters, userToken, null, false, null, null, options);
    }

    public void cancelWorkflow(final String tokenId, final String userName) throws DunesServerException {
        // A null id only logs a warning and returns. It never throws.
        if (tokenId != null) {
            LOGGER.info("Canceling workflow token '" + tokenId + "'");
            Collection<SubWorkflowToken> subTokens = null;
            try {
                // This finds sub-workflow records whose child token is tokenId, meaning tokenId
                // was started as a sub-workflow of another run.
                subTokens = getFactory().getSubWorkflowTokensForWorkflowTokenId(tokenId);
            } catch (final Exception ex) {
                // A failed lookup counts as "no sub-workflow records", so the code falls through
                // and cancels tokenId directly.
                subTokens = null;
                LOGGER.warn("Unable to get sub workflow tokens for a workflow token id", ex);
            }
            if ((subTokens != null) && (!subTokens.isEmpty())) {
                // Canceling a sub workflow token must be processed for the
                // parent workflow token
                final SubWorkflowToken subToken = subTokens.iterator().next();
                try {
                    final WorkflowToken parentWfToken = getFactory()
                            .getWorkflowTokenForId(subToken.getParentWorkflowTokenId());
                    cancelWorkflow(parentWfToken, userName);
                } catch (final Exception ex) {
                    // Failures while cancelling the parent are logged and not rethrown, so the
                    // caller sees success.
                    LOGGER.warn("Unable to cancel a workflow token, cannot find the parent workflow token", ex);
                }
            } else {
                // Check if we have sub-workflows to cancel
                try {
                    WorkflowToken token;
                    // The token may be null here. cancelWorkflowFromMainToSubs ignores a null
                    // token.
                    token = getFactory().getWorkflowTokenForId(tokenId);
                    cancelWorkflowFromMainToSubs(token, userName);
                } catch (final RemoteException e) {
                    LOGGER.warn("Unable to load workflow token with id [" + tokenId + "] :", e);
                }
            }
        } else {
            LOGGER.warn("Trying to cancel an unknown workflow token");
        }
    }

    public void cancelWorkflow(final WorkflowToken token, final String userName) throws DunesServerException {
        if (token != null) {
            // Goes back through the id-based overload, so cancelling by token object also climbs
            // to the root parent first.
            cancelWorkflow(token.getId(), userName);
        } else {
            LOGGER.warn("Trying to cancel a workflow an unknown token");
        }
    }

    public void answerWorkflowInput(final String wfInputId, final Collection<WorkflowTokenAttribute> attributes,
            String wfInputUserName, final String tenant) throws DunesServerException {
        // A null input id makes the whole call a no-op.
        if (wfInputId != null) {
            WorkflowInput wfInput = null;

            try {
                wfInput = getFactory().getWorkflowInputForId(wfInputId);
            } catch (final Exception ex) {
                LOGGER.error("Can't find workflow input (Unable to load WorkflowInput entity)", ex);
                throw new DunesServerException("Can't answer workflow input (see server LOGGER for more details)");
            }

            // A missing input is an error here, unlike deleteWorkflowInputFor, which tolerates it.
            if (wfInput == null) {
                LOGGER.warn("Can't find workflow input with id: " + wfInputId);
                throw new DunesServerException("Can't find workflow input!");
            }

            wfInput.setAttributes(attributes);
            // mark the input as answered
            wfInput.setState(WorkflowInput.STATE_ANSWERED);

            try {
                // Attributes and content are saved in one call. If this fails, nothing is logged
                // as answered and no signal is sent.
                getFactory().updateWorkflowInputWithContent(wfInput, wfInput.getWorkflowInputContent());
            } catch (final Exception ex) {
                LOGGER.error("Can't update workflow input & content", ex);
                throw new DunesServerException("Can't answer workflow input & content (see server LOGGER for more details)");
            }

            if (wfInputUserName == null) {
                // Retrieve the user who updated the workflow input from the
                // security context
                wfInputUserName = getUserDisplayNameFromSecurityContext();
            }
            // If logging throws, the exception propagates and the signal below is never published,
            // although the answer is already stored.
            logUserInteractionAnswered(wfInputUserName, tenant, wfInput);
            try {
                // The message carries both the token id and the input id, so the receiver can
                // resume the right token and check the right input.
                workflowSignalMessagePublisher
                        .postMessage(WorkflowSignalMessage.inputAnsweredMessage(wfInput.getWorkflowTokenId(), wfInputId));
            } catch (final Exception ex) {
                LOGGER.warn("Unable to answer a workflow input, can't publish message", ex);
                throw new DunesServerException("Unable to answer a workflow input, can't publish message");
            }
        }
    }

    private void logUserInteractionAnswered(String wfInputUserName, String tenant, WorkflowInput wfInput)
            throws DunesServerException {
        // Without a log handler the answer is not audit-logged, and no token lookup happens.
        if (null != logHandler) {
            try {
                final WorkflowToken wfToken = getFactory().getWorkflowTokenForId(wfInput.getWorkflowTokenId());
                String tokenURI;
                try {
                    // The token's URI identifies it in the log message. If encoding fails, the raw
                    // token id is used instead.
                    tokenURI = URIGenerator.toUri(wfToken).toString();
                } catch (final UnsupportedEncodingException e) {
                    tokenURI = wfInput.getWorkflowTokenId();
                }

                WorkflowLogMessage message = new WorkflowLogMessage(tokenURI, null,
                        new IdStack(wfToken.getWfExecutionStack()).getFirstStackId(), wfInputUserName, tenant);
                message.setLongDescription(LOCALIZATOR.getResourceString("USER_INTERACTION_ANSWERED",
                        new Object[] { wfInput.getName() }));
                logHandler.postLogMessage(WorkflowEngineLogAction.UserInteractionAnswered, wfToken.getId(), message);
            } catch (final Exception ex) {
                LOGGER.error("Can't find workflow token", ex);
                throw new DunesServerException("Can't answer workflow input (see server LOGGER for more details)");
            }
        }
    }

    public void deleteWorkflowInput(final String wfInputId) throws DunesServerException {
        // A null id is a no-op. Load and delete failures are each turned into
        // DunesServerException.
        if (wfInputId != null) {
            WorkflowInput wfInput = null;

            try {
                wfInput = getFactory().getWorkflowInputForId(wfInputId);
            } catch (final Exception ex) {
                LOGGER.error("Can't find workflow input (Unable to load WorkflowInput entity)", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }

            try {
                getFactory().deleteWorkflowInput(wfInput);
            } catch (final Exception ex) {
                LOGGER.error("Can't delete workflow input", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }
        }
    }

    public void deleteWorkflowInputFor(final String tokenId) throws DunesServerException {
        // Looks up the input attached to the token. A token without an input is silently accepted.
        if (tokenId != null) {
            WorkflowInput wfInput = null;

            try {
                wfInput = getFactory().getWorkflowInputForWorkflowTokenId(tokenId);
            } catch (final Exception ex) {
                LOGGER.error("Can't find workflow input (Unable to load WorkflowInput entity)", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }

            try {
                if (null != wfInput) {
                    getFactory().deleteWorkflowInput(wfInput);
                }
            } catch (final Exception ex) {
                LOGGER.error("Can't delete workflow input", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }
        }
    }

    public void removeWorkflowHandler(final String tokenId) {
        try {
            if ((tokenId != null) && (workflowsHolder != null)) {
                // The second argument is always true in this class. Exceptions are only logged,
                // which lets this be called from finally blocks and catch blocks without masking
                // the original outcome.
                workflowsHolder.removeWorkflowHandler(tokenId, true);
            }
        } catch (final Exception ex) {
            LOGGER.warn("Unable to remove a workflow handler (Ex : " + ex + ")");
        }
    }

    public void removeSubWorkflowHandler(final String subTokenId) {
        try {
            if ((subTokenId != null) && (workflowsHolder != null)) {
                // Removes only the sub-workflow holder entry, and errors are logged, never thrown.
                workflowsHolder.removeSubWorkflowHolder(subTokenId);
            }
        } catch (final Exception ex) {
            LOGGER.warn("Unable to remove a sub workflow handler (Ex : " + ex + ")");
        }
    }

    public void changeWorkflowTokenCredential(final String wfTokenId, final IUserToken userToken)
            throws DunesServerException, RemoteException {

        // Turns the caller's token into an authenticated execution token. NotAuthorizedException
        // propagates before anything is changed.
        final IVcoUserToken token = validExecutionUserToken(userToken);

        final WorkflowToken workflowToken = getFactory().getWorkflowTokenForId(wfTokenId);
        // The old session id must be extracted before the running password is overwritten below,
        // or the old session could not be invalidated.
        final String previousSessioId = PasswordTokenUtils.extractSessionId(workflowToken.getRunningPassword());
        final String userName = token.getPrincipal().toString();
        // The stored running password is the prepared form of the new session id, and
        // extractSessionId reads it back later.
        final String password = PasswordTokenUtils.prepare(token.getSessionId());
        if (null != workflowToken) {
            workflowToken.setRunningUserName(userName);
            workflowToken.setRunningPassword(password);
            getFactory().updateWorkflowTokenOnly(workflowToken);
        }
        LOGGER.info("Invalidating user session as the runnging credentials are changed.");
        // The previous session is invalidated even if no live handler exists, so stale credentials
        // cannot resume the run.
        vcoSecurity.invalidateUserSession(previousSessioId, null);

        // Only a handler currently held in memory is updated. A waiting run picks up the new
        // credentials from the persisted token when it is resumed.
        final WorkflowHandler handler = workflowsHolder.getWorkflowHandler(wfTokenId);
        if (handler != null) {
            handler.changeUserToken(token.getSessionId(), userName, password);
        }
    }

    public void updateWorkflowToken(final WorkflowToken workflowToken, final WorkflowTokenContent wfTokenContent) {
        try {
            // The update is retried through StubbornRetrier with arguments 12 and 3000L. If it
            // still throws, the failure is only logged and the caller is not told.
            StubbornRetrier.retryAtAllCosts(12, 3000L, new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    getFactory().updateWorkflowTokenWithContent(workflowToken, wfTokenContent);
                    return null;
                }
            });
        } catch (final Exception ex) {
            LOGGER.warn("Unable to update a workflow token / content", ex);
        }
        // The item stack is logged even when persisting failed.
        WorkflowDisplayer.displayItemNameStack(LOGGER, workflowToken);
    }

    public void updateWorkflowTokenState(final WorkflowToken workflowToken) {
        try {
            // Saves only the token row, not its content, and logs the item stack only on success.
            getFactory().updateWorkflowTokenOnly(workflowToken);
            WorkflowDisplayer.displayItemNameStack(LOGGER, workflowToken);
        } catch (final Exception ex) {
            LOGGER.warn("Unable to update a workflow token", ex);
        }
    }

    public void updateSubWorkflowToken(final SubWorkflowToken subToken) {
        try {
            // Failures are logged and swallowed, so callers cannot tell whether the sub-workflow
            // token was saved.
            getFactory().updateSubWorkflowTokenOnly(subToken);
        } catch (final Exception ex) {
            LOGGER.warn("Unable to update a sub workflow token", ex);
        }
    }

    public void updateSubWorkflowTokenContent(final SubWorkflowToken subToken,
            final SubWorkflowTokenContent subTokenContent) {
        try {
            // Token and content are saved together. Failures are only logged.
            getFactory().updateSubWorkflowTokenWithContent(subToken, subTokenContent);
        } catch (final Exception ex) {
            LOGGER.warn("Unable to update a sub workflow token / content", ex);
        }
    }

    public void updateWorkflowTokenState(final String wfTokenId, final String newState) throws DunesServerException {
        WorkflowToken token = null;

        try {
            token = getFactory().getWorkflowTokenForId(wfTokenId);
        } catch (final RemoteException ex) {
            // Remote failures and a missing token both surface as the same "Can't find" error.
            LOGGER.warn("Unable to get WorkflowToken for id '" + wfTokenId + "'", ex);
            throw new DunesServerException("Can't find WorkflowToken for id '" + wfTokenId + "'");
        }

        if (token == null) {
            throw new DunesServerException("Can't find WorkflowToken for id '" + wfTokenId + "'");
        }

        // newState must not be null, because equals is called on it. If the state is unchanged,
        // nothing is written.
        if (!newState.equals(token.getGlobalState())) {
            token.setGlobalState(newState);
            // The global state and the current item state are kept equal when forced from outside.
            token.setCurrentItemState(newState);
            updateWorkflowTokenState(token);
        }
    }

    public int getExecutorsActiveCount() {
        // Valid only after afterPropertiesSet has created the executor. Before that,
        // wfHandlerExecutor is null.
        return wfHandlerExecutor.getExecutorThreadCount();
    }

    public int getExecutorsQueueSize() {
        // Reports the executor's queue length. It has the same precondition as
        // getExecutorsActiveCount.
        return wfHandlerExecutor.getExecutorQueueSize();
    }

    private WorkflowToken executeNewWorkflow(final String workflowId,
            final Collection<WorkflowTokenAttribute> parameters, final IUserToken userToken,
            final String workflowTokenId, final boolean inSameThread, final String taskId, final String title,
            final DebugOptions options) throws DunesServerException {
        WorkflowToken retToken = null;
        // Checks are ordered: a blank workflow id is rejected first, then a null user token, and
        // then authorization happens before any database access.
        if (!StringUtil.isBlank(workflowId)) {
            if (userToken != null) {
                // Authorization failures propagate as NotAuthorizedException, which is a
                // DunesServerException subtype, before the workflow is loaded.
                final IVcoUserToken userTokenToUse = validExecutionUserToken(userToken);
                Workflow dbWorkflow = null;
                try {

                    // Simply get the workflow from the DB
                    dbWorkflow = getFactory().getWorkflowForId(workflowId);
                } catch (final Exception ex) {
                    LOGGER.error("Can't execute workflow (Unable to load Workflow entity)", ex);
                    throw new DunesServerException("Can't execute workflow (see server LOGGER for more details)");
                }

                LOGGER.info("Executing workflow '" + dbWorkflow.getName() + "'");

                // Create the token
                if (StringUtil.isBlank(workflowTokenId)) {
                    // The placeholder id is used only until insertion. The token returned by
                    // insertWorkflowToken replaces retToken, and its getId() is what goes into the
                    // execution context.
                    retToken = new WorkflowToken("pseudo:token");
                } else {
                    retToken = new WorkflowToken(workflowTokenId);
                }
                final WorkflowTokenContent tokenContent = new WorkflowTokenContent("pseudo:token-content");

                // Create attributes stack

                Collection<WorkflowTokenAttribute> tokenAttributes = null;
                try {
                    // Builds the initial attribute set from the workflow definition and the
                    // caller's parameters, and pushes it as the first frame of the content's
                    // attribute stack.
                    tokenAttributes = WorkflowTokenStackHelper.createWorkflowTokenAttributes(dbWorkflow, parameters);
                    tokenContent.pushAttributesInStack(tokenAttributes);
                } catch (final Exception ex) {
                    LOGGER.error("Can't execute workflow (Unable to create token attributes)", ex);
                    throw new DunesServerException("Can't execute workflow (see server LOGGER for more details)");
                }

                // Fill token base infos
                retToken.setWfExecutionStack(workflowId);
                if (taskId != null) {
                    retToken.setTaskId(taskId);
                }

                retToken.setStartDate(new Date());
                // Placeholder item names until the handler starts and sets the first real item.
                retToken.setItemNameStack("__item-undefined__");
                retToken.setItemStackForDisplay("__item-undefined__");
                retToken.setCurrentItemState("running");
                retToken.setCurrentItemDisplayName("");
                retToken.setGlobalState("running");
                final String userName = String.valueOf(userTokenToUse.getPrincipal());
                retToken.setRunningUserName(userName);
                // The running password holds the prepared session id, not a user password.
                // cancelWorkflowToken and changeWorkflowTokenCredential read it back with
                // extractSessionId.
                retToken.setRunningPassword(PasswordTokenUtils.prepare(userTokenToUse.getSessionId()));
                // Records which node started the run. abandonWorkflowToken later overwrites this
                // with "_virtual_" when the run is handed off.
                retToken.setRunningInstanceId(getCurrentNodeInstanceId());
                // Every caller in this class passes a null title, so the else branch always
                // applies. Example: an attribute __tokenName of type "String" with value "Nightly
                // run" sets that title, while a value of "   " keeps the workflow name.
                if (title != null) {
                    retToken.setTitle(title);
                } else {
                    retToken.setTitle(dbWorkflow.getName());
                    if ((tokenAttributes != null) && (tokenAttributes.size() > 0)) {
                        for (final WorkflowTokenAttribute att : tokenAttributes) {
                            if (att.getName().equals(TOKEN_NAME) && att.getType().equalsIgnoreCase("string")
                                    && (att.getValue() != null) && !att.getValue().trim().equals("")) {
                                LOGGER.debug("Setting workflow token title to '" + att.getValue() + "'");
                                retToken.setTitle(att.getValue());
                                break;
                            }
                        }
                    }
                }
                try {
                    // Insertion failure aborts the run before any execution is requested, so no
                    // handler exists yet.
                    retToken = getFactory().insertWorkflowToken(retToken, tokenContent);
                } catch (final Exception ex) {
                    LOGGER.error("Can't execute workflow (Unable to create WorkflowToken entity)", ex);
                    throw new DunesServerException("Can't execute workflow (see server LOGGER for more details)");
                }

                // The context gets freshly built attribute objects, so later changes to the
                // caller's attribute objects do not alter what the handler starts with.
                final IExecutionContext executionContext = new ExecutionContext(userTokenToUse.getSessionId(), userName,
                        workflowId, retToken.getId(), userTokenToUse.getTenant(), copyParameters(parameters));

                // If requesting execution fails, the just-inserted token is marked failed inside
                // requestTokenExecution before the exception reaches the caller.
                requestTokenExecution(executionContext, inSameThread, options);
            } else {
                LOGGER.error("Unable to execute a workflow, userToken is null");
                throw new DunesServerException("Unable to execute a workflow, userToken is null");
            }
        } else {
            LOGGER.error("Unable to execute a workflow, workflow is null");
            throw new DunesServerException("Unable to execute a workflow, workflow is null");
        }
        return retToken;
    }

    private Collection<? extends WorkflowTokenAttribute> copyParameters(
            final Collection<WorkflowTokenAttribute> parameters) {
        final List<WorkflowTokenAttribute> attributes = new ArrayList<WorkflowTokenAttribute>();
        // A null parameter collection yields an empty list, never null.
        if (null != parameters) {
            for (final WorkflowTokenAttribute parameter : parameters) {
                // Copies name, type, value and scope into a new attribute object.
                final WorkflowTokenAttribute attr = new WorkflowTokenAttribute(parameter.getName(), parameter.getType());
                attr.setValue(parameter.getValue());
                attr.setScope(parameter.getScope());
                attributes.add(attr);
            }
        }
        return attributes;
    }

    private void requestTokenExecution(final IExecutionContext executionContext, final boolean inSameThread,
            final DebugOptions debugOptions) throws DunesServerException {
        try {
            final WorkflowExecutionMessage executionMessage = new WorkflowExecutionMessage(executionContext, inSameThread,
                    debugOptions);
            // Without a publisher the run starts in this process through startWorkflow, which
            // swallows its own errors. With a publisher, the request is queued for whichever
            // receiver consumes it.
            if (null == workflowExecutionRequestMessagePublisher) {
                // we are not using messaging
                startWorkflow(executionMessage);
            } else {
                workflowExecutionRequestMessagePublisher.requestWorkflowTokenExecution(executionMessage);
            }
        } catch (final Exception ex) {
            LOGGER.warn("Unable to execute a workflow, can't publish message", ex);
            // The token already exists, so it is marked failed and its handler is removed before
            // the error is rethrown.
            setWorkflowTokenAsFailed(executionContext.getExecutionIdentifier(), "Can't publish JMS execution message",
                    executionContext.getPrincipalSessionId());
            throw new DunesServerException("Unable to execute a workflow, can't publish message");
        }
    }

    private IVcoUserToken validExecutionUserToken(final IUserToken userToken) throws NotAuthorizedException {
        // here we allow basic or session based token to create the workflow
        // token ensuring it is working
        return vcoSecurity.createWorkflowTokenAuthentication(userToken);
    }

    /**
     * Delegating the creation and running of a Workflow to a workflow handler.
     * 
     * @param executionContext
     *            the execution context of the workflow to run.
     * @param inSameThread
     *            used for running synchronously the workflow.
     * @param debugOptions
     *            the debug options, if any.
     * @param isResume
     *            whether the execution is a resume.
     * @throws DunesServerException
     *             exception that occurs at run time.
     */
    private void executeWorkflow(final IExecutionContext executionContext, final boolean inSameThread,
            final DebugOptions debugOptions, final boolean isResume) throws DunesServerException {
        if (executionContext != null) {
            // Create the handler
            final WorkflowHandler wfHandler = workflowsHolder.addWorkflowHandler(executionContext, isResume, debugOptions,
                    systemResumeFromFailedEnabled);
            if (wfHandler != null) {
                if (inSameThread) {
                    // Runs synchronously on the caller's thread and bypasses the isRunning check
                    // in executeWorkflowHandler.
                    wfHandler.execute();
                } else {
                    executeWorkflowHandler(wfHandler);
                }
            } else {
                LOGGER.error("Unable to execute a workflow, cannot create the handler");
                // A null handler means nothing will run the token, so it is marked failed to avoid
                // leaving it in the running state.
                setWorkflowTokenAsFailed(executionContext.getExecutionIdentifier(),
                        "Unable to execute the workflow, internal error", executionContext.getPrincipalSessionId());
                throw new DunesServerException("Unable to execute a workflow, cannot create the handler");
            }
        } else {
            LOGGER.error("Cannot execute the workflow (userToken and/or token are null)");
            throw new DunesServerException("Cannot execute the workflow (userToken and/or token are null)");
        }
    }

    private void executeWorkflow(final IExecutionContext executionContext, final boolean inSameThread,
            final DebugOptions debugOptions) throws DunesServerException {
        // The entry point for new runs, which are never resumes.
        executeWorkflow(executionContext, inSameThread, debugOptions, false);
    }

    private String getCurrentNodeInstanceId() {
        // Also used as the running instance id stored on new tokens.
        return factory.getCurrentNodeInstanceId();
    }

    /**
     * Set a workflow token in failed state.
     * 
     * @param tokenId
     *            the id of the {@link WorkflowToken} to set in failed state
     * @param errorText
     *            an error message to be logged
     * @param sessionId
     *            'session' used to execute workflow
     */
    private void setWorkflowTokenAsFailed(final String tokenId, final String errorText, final String sessionId) {
        try {
            // A missing token is skipped silently. The handler is still removed in finally.
            final WorkflowToken token = getFactory().getWorkflowTokenForId(tokenId);
            if (null != token) {
                token.setGlobalState("failed");
                token.setCurrentItemState("failed");
                token.setEndDate(new Date());
                getFactory().updateWorkflowTokenOnly(token);
                // The notification is sent after the failed state is persisted, so listeners see
                // the final state.
                fireNotification(token, token.getRunningUserName(), sessionId);
                final WorkflowLogger wfLogger = new WorkflowLogger(token, "Internal");
                wfLogger.logWorkflowAction("Workflow has failed", errorText);
            }
        } catch (final Exception ex) {
            LOGGER.warn("Can't update workflow token", ex);
        } finally {
            // Runs even if the lookup or update threw, so no stale handler stays registered for a
            // failed token.
            removeWorkflowHandler(tokenId);
        }
    }

    private String getUserDisplayNameFromSecurityContext() {
        // Any missing piece in the chain of context, user token and user leads to null rather than
        // an exception.
        final ServerSecurityContext currentSecurityContext = SecurityContextHolder.currentSecurityConext();
        if (currentSecurityContext != null) {
            final IVcoUserToken userToken = currentSecurityContext.getUserToken();
            if ((userToken != null) && (userToken.getVcoUser() != null)) {
                return userToken.getVcoUser().getDisplayName();
            }
        }
        return null;
    }

    private String executionSessionFor(final WorkflowToken token) {
        final IVcoUserToken vcoUserToken = userTokenFrom(token);
        // Null when no user token can be rebuilt from the stored credentials.
        if (null != vcoUserToken) {
            return vcoUserToken.getSessionId();
        }
        return null;
    }

    private IVcoUserToken userTokenFrom(final WorkflowToken token) {
        // Rebuilds an authenticated user token from the running user name and running password
        // stored on the token.
        return TokenHelper.userTokenFrom(token.getRunningUserName(), token.getRunningPassword(), vcoSecurity);
    }

    /**
     * Cancel the given workflow token AND all the running sub workflow tokens
     * linked to this workflow token (this method is usefull when the given
     * workflow token is linked to sub workflow tokens...e.g. case of check
     * pattern).
     * 
     * @param token
     *            The {@link WorkflowToken} we want to cancel.
     * @param userName
     *            The user name who wants to cancel te given workflow token.
     * @throws DunesServerException
     *             if the cancellation fails.
     */
    private void cancelWorkflowFromMainToSubs(final WorkflowToken token, final String userName)
            throws DunesServerException {
        // Children are cancelled before the parent is cancelled at the end, so the parent is never
        // marked canceled while its local children still run.
        if (token != null) {
            // Retrieve sub workflow tokens linked to the given workflow token
            Collection<SubWorkflowToken> subTokens = null;
            try {
                // A failed lookup is treated as having no children, and the parent is still
                // cancelled.
                subTokens = getFactory().getSubWorkflowTokensForParentWorkflowTokenId(token.getId());
            } catch (final Exception ex) {
                subTokens = null;
                LOGGER.warn("Unable to get sub workflow tokens for a parent workflow token id", ex);
            }
            if (subTokens != null) {
                WorkflowToken currWfToken;
                // Cancel all sub workflow tokens linked to the current workflow
                // token
                for (final SubWorkflowToken subToken : subTokens) {
                    // Children already in a finished state are skipped. Each remaining child is
                    // cancelled on its own server if remote, or recursively here if local.
                    if (!subToken.isFinishedState()) {
                        try {
                            if (subToken.isRemote()) {
                                cancelRemoteWorkflow(subToken, userName);
                            } else {
                                currWfToken = getFactory().getWorkflowTokenForId(subToken.getWorkflowTokenId());
                                cancelWorkflowFromMainToSubs(currWfToken, userName);
                            }
                        } catch (final Exception ex) {
                            // One failing child does not stop the loop, and the rest are still
                            // cancelled.
                            LOGGER.warn("Unable to cancel a workflow token linked to a sub workflow token", ex);
                        }
                    }
                }
            }
            // Cancel the given workflow token
            cancelWorkflowToken(token, userName);
        }
    }

    /**
     * Cancel a workflow's execution.
     * 
     * @param token
     *            the {@link WorkflowToken} to cancel
     * @param userName
     *            the name of the user requesting the cancelation
     * @throws DunesServerException
     *             if anything goes wrong
     */
    private void cancelWorkflowToken(final WorkflowToken token, String userName) throws DunesServerException {
        if (token != null) {
            // Finished tokens are left untouched, which makes repeated cancels harmless.
            if (!token.isFinishedState()) {
                LOGGER.debug("----Canceling workflow token '" + token.getDisplayTitle() + "'...");

                // Remove the timer from the scheduler if needed
                if (token.isWaiting()) {
                    try {
                        // Only waiting tokens have scheduled signals. Removal failures are logged
                        // and cancellation continues.
                        signalScheduler.removeAnySignal(token.getId());
                    } catch (final Exception ex) {
                        LOGGER.warn("Can't remove timer from the signal scheduler", ex);
                    }
                }

                final WorkflowHandler wfHandler = workflowsHolder.getWorkflowHandler(token);
                // A live, running handler performs the cancellation itself. Otherwise the token is
                // cancelled here by updating its state directly.
                if ((wfHandler != null) && wfHandler.isRunning()) {
                    wfHandler.cancel(userName);
                } else {
                    LOGGER.debug("Cannot find the handler, only the workflow token status will be updated");
                    LOGGER.debug("Execution of workflow '" + token.getWfExecutionStack() + "' has been canceled.");
                    token.setGlobalState("canceled");
                    token.setCurrentItemState("canceled");
                    token.setEndDate(new Date());
                    // The session id is extracted before cleanup, so it can be invalidated once
                    // the token is saved.
                    final String executionSessionFor = PasswordTokenUtils.extractSessionId(token.getRunningPassword());
                    // Cleans up the token's stored data through the factory before the final state
                    // is written.
                    WorkflowTokenStackHelper.cleanupWorkflowToken(token, getFactory());
                    try {
                        // The canceled state and content are saved through StubbornRetrier with
                        // arguments 12 and 3000L. A final failure is only logged, and the rest of
                        // the cleanup still runs.
                        StubbornRetrier.retryAtAllCosts(12, 3000L, new Callable<Void>() {

                            @Override
                            public Void call() throws Exception {
                                getFactory().updateWorkflowTokenWithContent(token, token.getWorkflowTokenContent());
                                return null;
                            }
                        });
                    } catch (final Exception ex) {
                        LOGGER.warn("Can't cancel workflow (Unable to update WorkflowToken)", ex);
                    }

                    // remove the handler and xml resources
                    workflowsHolder.removeWorkflowHandler(token.getId(), true);
                    if (null != executionSessionFor) {
                        vcoSecurity.invalidateUserSession(executionSessionFor, null);
                    }
                    // A cancellation without a user is attributed to "Internal" in the
                    // notification and the log.
                    userName = (userName != null) ? userName : "Internal";
                    String sessionId = null;
                    try {
                        // If the factory session cannot be read, sessionId stays null and
                        // fireNotification falls back to the token's own execution session.
                        sessionId = getFactory().getSessionID();
                    } catch (final RemoteException e) {
                    }
                    fireNotification(token, userName, sessionId);
                    final WorkflowLogger wfLogger = new WorkflowLogger(token, userName);
                    wfLogger.logWorkflowAction("Workflow is canceled", null);
                }
                LOGGER.debug("----Canceling workflow token '" + token.getDisplayTitle() + "' done.");
            } else {
                LOGGER.debug("Workflow token is already in 'finished' state, no need to cancel it");
            }
        } else {
            LOGGER.error("Cannot cancel the workflow (token is null)");
        }
    }

    private void cancelRemoteWorkflow(final SubWorkflowToken subToken, final String userName) {
        String credentials;
        String sessionId;
        VSOClientFactoryRemote client = null;
        try {
            LOGGER.debug("Canceling remote workflow");
            // A fresh client is built for each cancel, with notifications and caching off, and it
            // is always disconnected in finally if it connected.
            client = new VSOClientFactoryRemote();
            client.setNotificationEnabled(false);
            client.setCacheEnabled(false);
            credentials = subToken.getRunningPassword();
            sessionId = PasswordTokenUtils.extractSessionId(credentials);
            // When the running password yields no session id, the stored password is used with the
            // user name as credentials. Otherwise the client connects with the extracted session
            // id.
            if (null == sessionId) {
                final IUserToken userToken = new UserToken(subToken.getRunningUserName(), credentials);
                client.connect(subToken.getServerUri(), userToken);
            } else {
                client.connect(subToken.getServerUri(), sessionId);
            }
            // Cancels the child token on the remote server using the token obtained by this
            // connection.
            client.cancelWorkflow(subToken.getWorkflowTokenId(), client.getToken());
        } catch (final Exception ex) {
            // Failures are logged and swallowed, so the local parent is still cancelled by the
            // caller.
            LOGGER.warn("Remote workflow [" + subToken.getWorkflowId() + "]," + "can't be canceled", ex);
        } finally {
            // Disconnect is attempted only for a connected client, so a failed connect is not
            // followed by a disconnect.
            if ((null != client) && client.isConnected()) {
                try {
                    client.disconnect();
                } catch (final Exception e) {
                    LOGGER.warn("Can't close remote connection, while canceling workflow [" + subToken.getWorkflowId() + "]",
                            e);
                }
            }
        }
    }

    /**
     * Execute a workflow handler in a new thread (asynchronous execution).
     * 
     * @param wfHandler
     *            the handler to be executed.
     * @throws DunesServerException
     *             the ServerException that occurs when running.
     */
    private void executeWorkflowHandler(final WorkflowHandler wfHandler) throws DunesServerException {
        try {
            // The check and the submission happen under the same lock destroy uses, so a handler
            // cannot be submitted after shutdown has started.
            synchronized (isRunningLock) {
                if (!isRunning) {
                    LOGGER.error("Workflow engine already stopped.");
                    // Thrown inside the try so the dedicated catch can log it and rethrow it to
                    // the caller.
                    throw new WorkflowEngineInvalidStateException(
                            "Unable to execute a workflow, Workflow engine has stopped.");
                }

                LOGGER.info("Invoking workflow handler." + wfHandler.getWorkflowTokenId());
                // A full queue surfaces as RejectedExecutionException, which is handled below.
                wfHandlerExecutor.executeWorkflowHandler(wfHandler);
            }
        } catch (final WorkflowEngineInvalidStateException engineStoppedEx) {
            LOGGER.error("Unable to execute a workflow, workflow engine has stopped.", engineStoppedEx);
            throw engineStoppedEx;
        } catch (final RejectedExecutionException rejectedEx) {
            // Rejection does not propagate. The token is either handed to another cluster node or
            // marked failed.
            handleRejectedExecution(wfHandler, rejectedEx);
        } catch (final Throwable ex) {
            // Any other error is swallowed after the token is marked failed, so callers do not see
            // it.
            LOGGER.error("Unable to execute a workflow, cannot start the handler", ex);
            if (wfHandler.getWorkflowTokenId() != null) {
                setWorkflowTokenAsFailed(wfHandler.getWorkflowTokenId(), "Unable to execute the workflow, internal error",
                        wfHandler.getExecutionSessionId());
            }
        }
    }

    private void handleRejectedExecution(final WorkflowHandler wfHandler, final RejectedExecutionException rejectedEx) {
        // On cluster nodes, abandon the workflow instead of failing it
        if (nodeService.isInClusterNode()) {
            // we are in the cluster.
            LOGGER.info("Unable to execute a workflow on the current node, executor queue is full! Moving execution on other node...");
            // The handler registered for this token is not removed on this path.
            abandonWorkflowToken(wfHandler.getWorkflowTokenId());
        } else {
            LOGGER.error("Unable to execute a workflow, executor queue is full", rejectedEx);
            if (wfHandler.getWorkflowTokenId() != null) {
                // Marking as failed also removes the handler, through setWorkflowTokenAsFailed's
                // finally block.
                setWorkflowTokenAsFailed(wfHandler.getWorkflowTokenId(),
                        "Unable to execute the workflow, executor queue is full", wfHandler.getExecutionSessionId());
            }
        }
    }

    /**
     * Mark the {@link WorkflowToken} as running but in a virtual way.
     * 
     * @param workflowTokenId
     *            the id of the {@link WorkflowToken} to update
     */
    private void abandonWorkflowToken(final String workflowTokenId) {
        try {
            final WorkflowToken token = getFactory().getWorkflowTokenForId(workflowTokenId);
            if (token != null) {
                // Keeps the global state running but replaces the instance id with "_virtual_", so
                // the token no longer points at this node.
                token.setGlobalState("running");
                token.setRunningInstanceId("_virtual_");
                getFactory().updateWorkflowTokenOnly(token);
            }
        } catch (final Exception ex) {
            // Failures are only logged, and the token keeps its previous instance id.
            LOGGER.warn("Can't update workflow token", ex);
        }
    }

    private void fireNotification(final WorkflowToken token, final String username, final String sessionId) {
        // With no handler configured, notifications are skipped and only a debug line is written.
        if (null != notificationHandler) {
            String executionSession = sessionId;
            // A blank session id is replaced with the one rebuilt from the token's stored
            // credentials, which can itself be null.
            if (!StringUtil.hasText(executionSession)) {
                executionSession = executionSessionFor(token);
            }
            final WorkflowTokenExecutionMessage workflowTokenExecutionMessage = new WorkflowTokenExecutionMessage(username,
                    executionSession, clientId, token, "edit");
            notificationHandler.postNotification(workflowTokenExecutionMessage);
        } else {
            LOGGER.debug("No NotificationHandler configured!!!");
        }
    }

    private void startWorkflow(final WorkflowExecutionMessage executionMessage) {
        try {
            // Used only when no execution request publisher is set. Errors are logged and
            // swallowed, so a failed local start never reaches requestTokenExecution's catch.
            executeWorkflow(executionMessage.getExecutionContext(), executionMessage.isInSameThread(),
                    executionMessage.getDebugOptions());
        } catch (final DunesServerException e) {
            LOGGER.warn("Error while treating workflows topic message", e);
        } catch (final Exception e) {
            LOGGER.error("Error handling workflow execution", e);
        }
    }

    /**
     * Handles jms message of WorkflowResumeMessage : WorkflowHandlerStarter
     * 
     * @param resumeMessage
     *            to instantiate the running thread.
     */
    public void resumeWaitingWorkflow(final WorkflowResumeMessage resumeMessage) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("-- Receiving JMS type : " + resumeMessage.getMessageType()
                    + " - Now it's time to resume/fail waiting on signal token (" + resumeMessage.getWfTokenId() + ")");
        }
        try {
            // The resume runs on the five-thread pool, so this method returns at once. A rejected
            // submission is only logged, and that wake-up is lost.
            workflowResumeExecutor.execute(new WorkflowHandlerStarter(resumeMessage.getWfTokenId(),
                    resumeMessage.getMessageType(), resumeMessage.getSignalType()));
        } catch (final Exception ex) {
            LOGGER.warn("Error while treating wakeup signal message", ex);
        }
    }

    /**
     * Let's restart a workflow execution, this can happen when it has been
     * waiting on a signal (timers, watchers, user interaction).
     */
    private class WorkflowHandlerStarter implements Runnable {

        /**
         * The token to resume, which is also the key used to clear its signal.
         */
        private final String wfTokenId;
        /**
         * The wake-up message type. The value 123 selects the forced-failure path in run.
         */
        private final int type;
        /**
         * The kind of signal the token waited on. clearSignal removes 310 as a timer, 311 as a
         * watcher and 312 as a user interaction.
         */
        private final int signalType;

        /**
         * Default constructor.
         * 
         * @param wfTokenId
         *            the workflow token id to resume
         * @param type
         *            the type of the wakeup signal
         * @param signalType
         *            the type of the signal the workflow was waiting on
         */
        protected WorkflowHandlerStarter(final String wfTokenId, final int type, final int signalType) {
            this.wfTokenId = wfTokenId;
            this.type = type;
            this.signalType = signalType;
        }

        @Override
        public void run() {
            WorkflowHandler wfHandler;
            boolean signalCleared = false;
            try {
                // If a handler for this token is still running, the task waits for it to stop
                // before resuming.
                wfHandler = workflowsHolder.getWorkflowHandler(wfTokenId);
                if (wfHandler != null) {
                    // Polls every 500 ms with no upper limit. An interrupt ends the wait and is
                    // handled by the InterruptedException catch.
                    while (wfHandler.isRunning()) {
                        LOGGER.debug("WorkflowHandler (" + wfTokenId
                                + ") is still running, waiting for it to finish before waking up");
                        Thread.sleep(500);
                    }
                }
                // Retrieve token
                final WorkflowToken token = getFactory().getWorkflowTokenForId(wfTokenId);
                if (token != null) {
                    WorkflowInput workflowInput = null;
                    // adopt input to prevent duplicate node executions
                    if (signalType == 312) {
                        // For user-interaction signals, the input must be adopted by this node
                        // first. Example: two nodes receive the same wake-up, only the one whose
                        // adoptWorkflowInput call returns true continues, and the other returns
                        // here. In that case the finally block still clears the signal.
                        workflowInput = getFactory().getWorkflowInputForWorkflowTokenId(token.getId());
                        if ((workflowInput != null) && !adoptInput(workflowInput.getId())) {
                            LOGGER.debug("Workflow input: '{}' has been adopted by other vCO instance. Skipping...",
                                    workflowInput.getId());
                            return;
                        }
                    }
                    // Credentials are rebuilt from the token. Without a usable session the run
                    // cannot continue as its user, so it is failed.
                    final IVcoUserToken vcoUserToken = userTokenFrom(token);
                    String executionSessionId = null;
                    if (vcoUserToken != null) {
                        executionSessionId = vcoUserToken.getSessionId();
                    }

                    if (executionSessionId == null) {
                        LOGGER.error("Unable to resume a workflow waiting on signal. "
                                + "No authorized session available for user '{}'", token.getRunningUserName());
                        setWorkflowTokenAsFailed(token.getId(),
                                "Unable to resume a workflow waiting on signal. No authorized session available for user '"
                                        + token.getRunningUserName() + "'",
                                executionSessionId);
                        return;
                    }

                    // Only wake up a waiting workflow !
                    if (token.isWaiting()) {
                        // Wake up the handler
                        final IExecutionContext executionContext = new ExecutionContext(executionSessionId,
                                token.getRunningUserName(), token.getCurrentWfExecution(), wfTokenId,
                                vcoUserToken.getTenant(), token.getCurrentAttributeStack());
                        // The handler is created as a resume, with no debug options.
                        wfHandler = workflowsHolder.addWorkflowHandler(executionContext, true, null,
                                systemResumeFromFailedEnabled);
                        if (wfHandler != null) {
                            LOGGER.debug("Waking up workflow '" + token.getDisplayTitle() + "' (" + token.getId() + ")");
                            // Forced-failure path. If system exception handling applies and the
                            // pending input answers an exception, the token is prepared for a
                            // failed resume and marked completed. Otherwise the exception text
                            // "Timeout on signal" is set and the waiting status becomes failed.
                            if (type == 123) {
                                // Force the failed state
                                if (wfHandler.isSystemExceptionHandlingEnabled(null, token)
                                        && wfHandler.checkIfAnswerFromException(workflowInput)) {
                                    wfHandler.prepareForFailResumeAfterException(token);
                                    wfHandler.setWaitingStatus(WorkflowHandler.WaitingStatus.completed);
                                } else {
                                    token.setException("Timeout on signal");
                                    wfHandler.setWaitingStatus(WorkflowHandler.WaitingStatus.failed);
                                }
                                try {
                                    // The forced state is persisted with the same StubbornRetrier
                                    // arguments. A final failure is only logged and the resume
                                    // still proceeds.
                                    StubbornRetrier.retryAtAllCosts(12, 3000L, new Callable<Void>() {

                                        @Override
                                        public Void call() throws Exception {
                                            getFactory().updateWorkflowTokenWithContent(token,
                                                    token.getWorkflowTokenContent());
                                            return null;
                                        }
                                    });
                                } catch (final Exception ex) {
                                    LOGGER.warn("Can't update workflow token with content", ex);
                                }
                            } else {
                                // Any other wake-up completes the wait. For user interactions, the
                                // answer's values must also be copied into the token.
                                wfHandler.setWaitingStatus(WorkflowHandler.WaitingStatus.completed);
                                if (signalType == 312) {
                                    // Populate out bindings
                                    if (workflowInput != null) {
                                        int retries = maxRetries;
                                        // wait for the input to be marked as answered
                                        while ((retries > 0) && workflowInput.getState() != WorkflowInput.STATE_ANSWERED) {
                                            LOGGER.debug("User interaction (" + workflowInput.getId()
                                                    + ") is still not answered, waiting to become answered");
                                            Thread.sleep(500);
                                            workflowInput = getFactory().getWorkflowInputForWorkflowTokenId(token.getId());
                                            retries--;
                                        }
                                        // Still not answered after the retries means the answer is
                                        // unavailable, so the token is failed.
                                        if (workflowInput.getState() == WorkflowInput.STATE_ANSWERED) {
                                            final Workflow wf = getFactory()
                                                    .getWorkflowForId(token.getCurrentWfExecution());
                                            if (wf != null) {
                                                final Collection<WorkflowTokenAttribute> attributeStack = token
                                                        .getCurrentAttributeStack();
                                                WorkflowItem item = null;
                                                // An answer given for an exception prompt is mapped
                                                // through a standard error input item. Otherwise the
                                                // answer belongs to the token's current item.
                                                if (wfHandler.isSystemExceptionHandlingEnabled(null, token)
                                                        && wfHandler.checkIfAnswerFromException(workflowInput)) {
                                                    wfHandler.prepareForResumeAfterException(token, workflowInput);
                                                    item = ErrorWorkflowInput
                                                            .createStandartWorkflowInput(workflowInput.getAttributes());
                                                } else {
                                                    item = wf.findItemWithName(token.getCurrentItemName());
                                                }
                                                final WorkflowCache inputCache = new WorkflowCache();
                                                // The handler's cache is initialised from the
                                                // execution stack before bindings are populated,
                                                // since the handler is passed into the population
                                                // step.
                                                wfHandler.initCache(token.getExecutionStack());
                                                WorkflowTokenStackHelper.populateOutBindings(item,
                                                        workflowInput.getAttributes(), inputCache, token, wfHandler);
                                                // The content is serialised to XML before saving, so
                                                // the saved content includes the new out bindings.
                                                token.getWorkflowTokenContent().storeAsXml();
                                                WorkflowTokenStackHelper.displayAttributeStack(attributeStack);
                                                try {
                                                    // The retry arguments match the other saves. Unlike
                                                    // the forced-failure path, a final failure here
                                                    // fails the token, because it would otherwise resume
                                                    // without the answer.
                                                    StubbornRetrier.retryAtAllCosts(12, 3000L, new Callable<Void>() {

                                                        @Override
                                                        public Void call() throws Exception {
                                                            getFactory().updateWorkflowTokenWithContent(token,
                                                                    token.getWorkflowTokenContent());
                                                            return null;
                                                        }
                                                    });
                                                } catch (final Exception ex) {
                                                    LOGGER.warn("Can't update workflow token with content", ex);
                                                    setWorkflowTokenAsFailed(token.getId(),
                                                            "Can't store WorkflowInput out bindings", executionSessionId);
                                                    // Early returns skip execution. The finally block
                                                    // then clears the signal.
                                                    return;
                                                }
                                            } else {
                                                LOGGER.warn(
                                                        "Can't find workflow which was answered (Can't populate out bindings)");
                                                setWorkflowTokenAsFailed(token.getId(),
                                                        "Can't populate WorkflowInput out bindings (unable to find Workflow)",
                                                        executionSessionId);
                                                return;
                                            }
                                        } else {
                                            LOGGER.warn(
                                                    "Received workflow answer event, but can't find workflow's answer (Can't populate out bindings)");
                                            setWorkflowTokenAsFailed(token.getId(),
                                                    "Received workflow answer event, but can't find workflow's answer (Can't populate out bindings)",
                                                    executionSessionId);
                                            return;
                                        }
                                    } else {
                                        LOGGER.warn("WorkflowInput is null (Can't populate out bindings)");
                                        setWorkflowTokenAsFailed(token.getId(),
                                                "Can't populate WorkflowInput out bindings (unable to find WorkflowInput)",
                                                executionSessionId);
                                        return;
                                    }
                                }
                            }

                            // Remove the signal from the scheduler
                            signalCleared = clearSignal();

                            // Run the workflow
                            LOGGER.debug("Resume workflowExecution with id[" + wfTokenId + "],type[" + type + "],signalType["
                                    + signalType + "]");
                            // The signal was cleared just above, before submission. A rejected or
                            // failing submission is handled inside executeWorkflowHandler, which
                            // marks the token failed or abandons it.
                            executeWorkflowHandler(wfHandler);
                        } else {
                            LOGGER.warn("Unable to resume a workflow waiting on signal, can't create the handler");
                            setWorkflowTokenAsFailed(token.getId(),
                                    "Unable to resume a workflow waiting on signal, internal error", executionSessionId);
                        }
                    } else {
                        LOGGER.warn("Unable to resume a workflow waiting on signal, "
                                + "the token is not in the expected state");
                        setWorkflowTokenAsFailed(token.getId(),
                                "Unable to resume a workflow waiting on signal, "
                                        + "the token is not in the expected state",
                                executionSessionId);
                    }
                } else {
                    LOGGER.warn("Unable to find WorkflowToken (" + wfTokenId
                            + "), it won't be resumed (Wakeup signal will be lost)");
                    // Nothing can be resumed, so only the in-memory handler is discarded.
                    removeWorkflowHandler(wfTokenId);
                }
            } catch (final InterruptedException ex) {
                LOGGER.warn("WorkflowHandlerStarter thread has been interrupted");
                // Covers interrupts during the running-handler wait and the answered-input wait.
                removeWorkflowHandler(wfTokenId);
            } catch (final Exception ex) {
                // The message is logged at warn level and the stack trace only at debug. The
                // handler is removed, but the token's state is not changed here.
                LOGGER.warn("Error in WorkflowHandlerStarter run loop (reason : " + ex.getMessage() + ")");
                LOGGER.debug("Error in WorkflowHandlerStarter run loop", ex);
                removeWorkflowHandler(wfTokenId);
            } finally {
                // Every path that did not clear the signal clears it now, including early returns,
                // exceptions and a first clearSignal call that returned false.
                if ((wfTokenId != null) && !signalCleared) {
                    LOGGER.warn("Signals for workflowExecution with id[" + wfTokenId + "],type[" + type + "],signalType["
                            + signalType + "], wasn't correctly cleared");
                    clearSignal();
                }
            }
        }

        private boolean clearSignal() {
            try {
                // Each signal type maps to one scheduler removal. An unknown type is only logged,
                // yet still counts as cleared and returns true.
                if (signalType == 310) {
                    signalScheduler.removeTimer(wfTokenId);
                } else if (signalType == 311) {
                    signalScheduler.removeWatcher(wfTokenId);
                } else if (signalType == 312) {
                    signalScheduler.removeUserInteraction(wfTokenId);
                } else {
                    LOGGER.warn("Received a wakeup signal of unknown type (" + signalType + ")");
                }
                return true;
            } catch (final Exception ex) {
                // Returns false only when the scheduler call threw, which makes run's finally
                // block try once more.
                LOGGER.warn("Can't remove signal from the signal scheduler", ex);
            }
            return false;
        }

        private boolean adoptInput(final String wfInputId) {
            try {
                // True means this node now owns the input and may resume the token.
                return getFactory().adoptWorkflowInput(wfInputId, nodeService.getInstanceId());
            } catch (final Exception e) {
                // Any failure counts as adoption by another node, so the resume is skipped rather
                // than risking two executions.
                LOGGER.warn("Unable to adopt workflow input: {} Adopted by another vCO node.", wfInputId);
            }
            return false;
        }
    }

    private static class VSOClientFactoryRemote extends VSOClientFactoryClient {

        /**
         * A public connect taking a session id, which forwards to the base client's connect with
         * the same arguments. cancelRemoteWorkflow uses it when a session id can be extracted.
         */
        public void connect(final String URI, final String remoteSessionId)
                throws RemoteException, LoginException, DunesServerException {
            // This delegates to the base client's session-based connect.
            super.connect(URI, remoteSessionId);
        }
    }

    /**
     * Sets the workflow handler executor.
     * 
     * @param wfHandlerExecutor
     *            the {@link WorkflowHandlerExecutor} to use
     */
    protected void setWfHandlerExecutor(WorkflowHandlerExecutor wfHandlerExecutor) {
        // afterPropertiesSet always creates and assigns a new executor, so a value set before it
        // runs is replaced.
        this.wfHandlerExecutor = wfHandlerExecutor;
    }

    /**
     * Assigned to the log handler.
     * 
     * @param logHandler
     *            The logHandler to set.
     */
    public void setLogHandler(final WorkflowLogHandler logHandler) {
        // May stay null, in which case answered user interactions are not written to the workflow
        // log.
        this.logHandler = logHandler;
    }

    public void setNotificationHandler(final WorkflowNotificationHandler notificationHandler) {
        // May stay null, in which case canceled and failed tokens produce no notification.
        this.notificationHandler = notificationHandler;
    }

    /**
     * Set the workflow execution request publisher.
     * 
     * @param workflowExecutionRequestMessagePublisher
     *            The workflow execution request publisher to set.
     */
    public void setWorkflowExecutionRequestHandler(
            final WorkflowExecutionRequestMessagePublisher workflowExecutionRequestMessagePublisher) {
        // Null means no messaging is used, and new runs start locally through startWorkflow.
        this.workflowExecutionRequestMessagePublisher = workflowExecutionRequestMessagePublisher;
    }

    /**
     * Set the workflowAnswerMessageHandler.
     * 
     * @param workflowSignalMessagePublisher
     *            The workflowAnswerMessageHandler to set.
     */
    public void setWorkflowAnswerMessageHandler(final WorkflowSignalMessagePublisher workflowSignalMessagePublisher) {
        // Must be set before answerWorkflowInput is used. Without it, posting fails inside that
        // method's catch, and the call throws after the answer is already stored.
        this.workflowSignalMessagePublisher = workflowSignalMessagePublisher;
    }

    /**
     * Spring destroyable method Implementation - cleanup called on context end
     * destroy jobs.
     * 
     * @exception Exception
     *                On destroy error
     */
    @Override
    public void destroy() throws Exception {
        synchronized (isRunningLock) {
            LOGGER.info("Workflow engine is stopping.");
            // Running handler threads are interrupted. Clearing isRunning under the same lock
            // makes later submissions fail with WorkflowEngineInvalidStateException.
            if (wfHandlerExecutor != null) {
                wfHandlerExecutor.shutdownNow();
            }
            isRunning = false;
        }
        if (workflowsHolder != null) {
            // The holder is stopped outside the lock, after no new handlers can be submitted.
            workflowsHolder.stop();
        }
        LOGGER.info("Workflow engine is stopped.");
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // wfHandlerCleaner must be set before Spring calls this method, since it is used without a
        // null check.
        wfHandlerCleaner.setWorkflowsHolder(workflowsHolder);
        // create the executor
        synchronized (isRunningLock) {
            // The executor is created and the flag is set under the lock, so no submission sees a
            // running engine without an executor.
            wfHandlerExecutor = new WorkflowHandlerExecutor();
            isRunning = true;
        }
        LOGGER.info("Workflow engine is started.");
    }

    /**
     * @return the vco client factory for persistence
     */
    private VSOServerFactoryClient getFactory() {
        // The only access path to persistence in this class. It returns the constructor's factory
        // unchanged.
        return factory;
    }

    /**
     * @param signalScheduler
     *            The signalScheduler to set.
     */
    public void setSignalScheduler(final IWorkflowSignalScheduler signalScheduler) {
        // Used when cancelling waiting tokens and when clearing signals after a resume. Failures
        // from it are caught and logged at both call sites.
        this.signalScheduler = signalScheduler;
    }

    /**
     * @param wfHandlerCleaner
     *            The wfHandlerCleaner to set.
     */
    public void setWfHandlerCleaner(final WorkflowHandlerCleaner wfHandlerCleaner) {
        // Required before afterPropertiesSet runs, which hands it the workflows holder.
        this.wfHandlerCleaner = wfHandlerCleaner;
    }

    /**
     * @param executionContext
     *            the execution context of the workflow to resume.
     */
    @Override
    public void resumeWorkflow(final IExecutionContext executionContext) throws DunesServerException {
        // Resumes always run asynchronously through executeWorkflowHandler, with no debug options
        // and the resume flag set.
        executeWorkflow(executionContext, false, null, true);
    }
}
