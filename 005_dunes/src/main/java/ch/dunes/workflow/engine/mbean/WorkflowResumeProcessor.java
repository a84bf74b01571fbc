/*
 * Resumes a persisted workflow token in one of three ways: it fails the token when PolicyConstants
 * reports safe mode, fails it when the workflow's restart mode is 0, and otherwise hands it back
 * to the workflow engine. resumeWorkflow finds the workflow from the first id of the token's
 * execution stack and then dispatches. Each fail path marks the token failed, persists it through
 * the factory client and writes a workflow log entry. startWorkflow builds a user session from the
 * token's stored running credentials, or from checkUserSession when that fails. It forks any
 * session id this instance has already handed out, as tracked in sessionIds, and then passes an
 * execution context to the engine.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.model.util.PolicyConstants;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.helper.WorkflowLogger;
import ch.dunes.workflow.engine.mbean.notification.WorkflowNotificationHandler;
import ch.dunes.workflow.engine.mbean.notification.WorkflowTokenExecutionMessage;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.util.TokenHelper;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class WorkflowResumeProcessor {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(WorkflowResumeProcessor.class);

    @Autowired
    private WorkflowNotificationHandler notificationHandler;
    @Autowired
    private VcoSecurityService securityService;
    @Autowired
    private IWorkflowEngine tokenExecutor;
    @Autowired
    private VSOServerFactoryClient factory;

    /**
     * Client id put into each notification message that fireNotification builds.
     */
    private String clientId;

    /**
     * Session ids already given to resumed executions by this instance; when an id is seen again,
     * that token gets a forked session instead. Keys and values hold the same string, and only the
     * keys are consulted.
     */
    private final Map<String, String> sessionIds = new HashMap<String, String>();

    /**
     * Entry point for one token: the safe-mode check takes precedence, then the workflow's restart
     * mode decides between failing the token and resuming it.
     */
    public void resumeWorkflow(WorkflowToken token) {
        IdStack idStack = token.getExecutionStack();
        // Defaults to 1, so a token whose workflow cannot be loaded is still resumed rather than
        // failed.
        int wfRestartMode = 1;
        Workflow wf = null;
        try {
            wf = getFactory().getWorkflowForId(idStack.getFirstStackId());
            wfRestartMode = wf.getRestartMode();
        } catch (Exception ex) {
            // After a failed lookup wf stays null; startWorkflow uses wf only to name the workflow
            // in an error message, so the null does not stop the resume.
            wfRestartMode = 1;
            log.warn("Unable to get workflow for token '" + token.getId() + "'", ex);
        }

        if (PolicyConstants.isSafeMode()) {
            handleSafeMode(token);
        } else {
            // Only the value 0 means "don't restart"; for example, a mode of 1 or the fallback 1
            // after a failed lookup goes to startWorkflow.
            if (wfRestartMode == 0) {
                handleDontRestartMode(token);
            } else {
                startWorkflow(wf, token);
            }
        }
    }

    /**
     * @return Returns the tokenExecutor.
     */
    public IWorkflowEngine getTokenExecutor() {
        return tokenExecutor;
    }

    /**
     * @param tokenExecutor The tokenExecutor to set.
     */
    public void setTokenExecutor(WorkflowEngine tokenExecutor) {
        this.tokenExecutor = tokenExecutor;
    }

    /**
     * @return Returns the factory.
     */
    public VSOServerFactoryClient getFactory() {
        return factory;
    }

    /**
     * @param factory The factory to set.
     */
    public void setFactory(VSOServerFactoryClient factory) {
        this.factory = factory;
    }

    /*========================================================================*/
 /*========================================================================*/
 /*===               P R I V A T E     M E T H O D S                      ===*/
 /*========================================================================*/
 /*====================================================================***/
    private void handleDontRestartMode(WorkflowToken token) {
        // Marks the token failed with the current time as end date, persists only the token and
        // logs the reason; unlike the safe-mode path it posts no notification. Any exception is
        // logged and swallowed, so the caller never sees it.
        try {
            log.debug("Workflow in 'DON'T restart' mode, the workflow '" + token.getDisplayTitle()
                    + "' will not be resumed.");
            token.setGlobalState("failed");
            token.setCurrentItemState("failed");
            token.setEndDate(new java.util.Date());

            getFactory().updateWorkflowTokenOnly(token);

            WorkflowLogger wfLogger = new WorkflowLogger(token, "Internal");
            wfLogger.logWorkflowAction("Workflow has failed",
                    "Workflow in 'DON'T restart' mode, the workflow execution has not been resumed");

        } catch (Exception ex) {
            log.warn("Unable to set state failed for token '" + token.getId() + "'", ex);
        }
    }

    /**
     * Same failure marking as the don't-restart path, plus an "edit" notification that carries the
     * factory's session id and the running user name.
     */
    private void handleSafeMode(WorkflowToken token) {
        try {
            log.debug("Server in safe-mode, the workflow '" + token.getDisplayTitle() + "' will not be resumed.");
            token.setGlobalState("failed");
            token.setCurrentItemState("failed");
            token.setEndDate(new java.util.Date());

            getFactory().updateWorkflowTokenOnly(token);

            // Posted after the update, so the message carries the token already in its failed
            // state.
            fireNotification(token, token.getRunningUserName(), getFactory().getSessionID());

            WorkflowLogger wfLogger = new WorkflowLogger(token, "Internal");
            wfLogger.logWorkflowAction("Workflow has failed",
                    "Server in safe mode, the workflow execution has not be resumed");

        } catch (Exception ex) {
            log.warn("Unable to set state failed for token '" + token.getId() + "'", ex);
        }
    }

    /**
     * Resumes an active token under a session for its running user; every failure, including a
     * Throwable from the engine, is only logged and leaves the token as it was unless a branch
     * below fails it explicitly.
     */
    private void startWorkflow(Workflow wf, WorkflowToken token) {
        java.lang.String executionSessionId = null;

        try {
            // Workflows issued from a task are not resumed
            if (null != token.getTaskId()) {
                log.info("Workflow '" + token.getDisplayTitle() + "' was issued from a task, it won't be resumed");
                failWorkflowToken(token, "Workflow was issued from a task, the workflow execution has not been resumed");
                return;
            }

            // standard handling of passwords
            String passwd = token.getRunningPassword();
            // Stays null when authentication with the stored credentials throws, which sends
            // control to the fallback branch below.
            IVcoUserToken vcoUserToken = null;
            try {
                vcoUserToken = TokenHelper.userTokenFrom(token.getRunningUserName(), passwd, securityService);
            } catch (Exception e) {
                // Without a loaded workflow, the raw workflow execution stack string stands in for
                // the name in the message.
                String workflowName = null != wf ? wf.getName() : token.getWfExecutionStack();
                String msg = "Unable to resume workflow:[" + workflowName + "], reason: " + e.getMessage();
                log.warn(msg);
                if (log.isDebugEnabled()) {
                    log.debug("Unable to resume workflow:[" + workflowName + "]", e);
                }
            }

            if (null != vcoUserToken) { // user token was resolved
                executionSessionId = vcoUserToken.getSessionId();
                // A session id that another resumed token already uses is forked. Only in that
                // case is the token's stored password replaced with the prepared forked id and
                // persisted, so the stored value matches the session in use.
                if (sessionIds.containsKey(executionSessionId)) {
                    IVcoUserToken forkSession = securityService.forkSession(executionSessionId);
                    executionSessionId = forkSession.getSessionId();
                    log.info("Fork executionSessionId");
                    token.setRunningPassword(PasswordTokenUtils.prepare(executionSessionId));
                    factory.updateWorkflowTokenOnly(token);
                }
                sessionIds.put(executionSessionId, executionSessionId);
            } else { // user token was not resolved
                // vcoUserToken is always null here, so checkUserSession can only take its
                // system-property path.
                vcoUserToken = checkUserSession(vcoUserToken, token.getRunningUserName(), securityService);
                if (null != vcoUserToken) {
                    executionSessionId = vcoUserToken.getSessionId();
                    if (sessionIds.containsKey(executionSessionId)) {
                        IVcoUserToken forkSession = securityService.forkSession(executionSessionId);
                        executionSessionId = forkSession.getSessionId();
                        log.info("Fork executionSessionId");
                    }
                    sessionIds.put(executionSessionId, executionSessionId);
                    // In this branch the password is always rewritten with the prepared session id
                    // and persisted, fork or not, because the original credentials could not be
                    // used.
                    token.setRunningPassword(PasswordTokenUtils.prepare(executionSessionId));
                    factory.updateWorkflowTokenOnly(token);
                }
                // executionSessionId is still null only when checkUserSession returned null; the
                // token is then failed and nothing is handed to the engine.
                if (null == executionSessionId) {
                    String msg = "Unable to resume workflow execution [" + token.getId()
                            + "], unable to create user session";
                    log.error(msg);
                    failWorkflowToken(token, msg);
                    return;
                }
            }

            // vcoUserToken is non-null at this point in both branches, because the null case
            // returned above; its tenant goes into the context together with the token's current
            // execution and attribute stack.
            IExecutionContext executionContext = new ExecutionContext(executionSessionId, token.getRunningUserName(),
                    token.getCurrentWfExecution(), token.getId(), vcoUserToken.getTenant(),
                    token.getCurrentAttributeStack());

            log.info("Resuming workflow '" + token.getDisplayTitle() + "'");
            if (log.isDebugEnabled()) {
                log.debug("----Resuming workflow '" + token.getWfExecutionStack() + "' execution from itemStack : '"
                        + token.getItemNameStack() + "'");
            }

            tokenExecutor.resumeWorkflow(executionContext);

            // brief pause after handing the execution to the engine
            Thread.sleep(50);
        } catch (Throwable ex) {
            log.warn("Unable to start active workflow for token '" + token.getId() + "'", ex);
        }
    }

    /**
     * Shared fail path used by startWorkflow: it does the same marking, persisting and logging as
     * the don't-restart path, but with a caller-supplied description.
     */
    private void failWorkflowToken(WorkflowToken token, String longDescription) {
        try {
            token.setGlobalState("failed");
            token.setCurrentItemState("failed");
            token.setEndDate(new java.util.Date());

            getFactory().updateWorkflowTokenOnly(token);

            WorkflowLogger wfLogger = new WorkflowLogger(token, "Internal");
            wfLogger.logWorkflowAction("Workflow has failed", longDescription);
        } catch (Exception ex) {
            log.warn("Unable to set state failed for token '" + token.getId() + "'", ex);
        }
    }

    /**
     * Without a notification handler the call only writes a debug line; otherwise it posts one
     * "edit" message built from the user, the session, clientId and the token.
     */
    private void fireNotification(WorkflowToken token, String username, String sessionId) {
        if (null != notificationHandler) {
            String executionSession = sessionId;
            WorkflowTokenExecutionMessage workflowTokenExecutionMessage = new WorkflowTokenExecutionMessage(username,
                    executionSession, clientId, token, "edit");
            notificationHandler.postNotification(workflowTokenExecutionMessage);
        } else {
            log.debug("No NotificationHandler configured!!!");
        }

    }

    /**
     * Checks the user session. A non-null token that is not an {@link IVcoUserToken} yields null; an
     * {@link IVcoUserToken} is returned as is. When no token is given and the system property
     * <code>com.vmware.o11n.usersession.enable-fix</code> is set, the user is authenticated with the password
     * provided by {@link #guessPasswordOfUser(String)}.
     *
     * @param userToken the resolved user token, may be null
     * @param runningUserName the name of the running user
     * @param securityService the service used to authenticate the user
     * @return the user token to use, or null if none could be obtained
     */
    public static IVcoUserToken checkUserSession(IUserToken userToken, String runningUserName,
            VcoSecurityService securityService) {
        IVcoUserToken fixedToken = null;
        // Any non-null token of another IUserToken type is rejected outright, so the property
        // fallback below is tried only when no token at all was passed.
        if (!(userToken instanceof IVcoUserToken) && (userToken != null)) {
            return null;
        }
        fixedToken = ((IVcoUserToken) userToken);

        if (userToken == null) {
            // The property is only tested for presence, so any value, even an empty one, enables
            // the fallback.
            if (System.getProperty("com.vmware.o11n.usersession.enable-fix") != null) {
                log.info("User session fix enabled; retrieving password for user: " + runningUserName);
                char[] userPassword = guessPasswordOfUser(runningUserName);
                if (userPassword != null) {
                    // If the password property is absent, fixedToken stays null and the caller
                    // treats the session as impossible to create.
                    fixedToken = securityService.authenticate(new UserToken(runningUserName, userPassword));
                    log.info("User session fix enabled; user token updated");
                }
            } else {
                log.warn("User session fix disabled");
            }
        }
        return fixedToken;
    }

    /**
     * Reads the password of the running user from the system property
     * <pre>
     * com.vmware.o11n.usersession.credentials.%RUNNING_USER_NAME%
     * </pre>
     *
     * @return The password as a char[]; otherwise null.
     */
    public static char[] guessPasswordOfUser(String runningUserName) {
        // The user name is appended verbatim to the key; for example, user "admin" is looked up
        // under the credentials prefix followed by ".admin".
        String password = System.getProperty("com.vmware.o11n.usersession.credentials." + runningUserName);
        if (password == null) {
            return null;
        }
        return password.toCharArray();
    }

}
