/*
 * Starts the nested workflows listed by a sub-elements workflow item, waits for all of them, and
 * folds their outputs back into the parent token. For each element it works out credentials
 * (stored name and password, the caller's session token, or a credential attribute from the parent
 * stack). It then picks the local factory or a remote client cached per server and principal,
 * optionally registers a delegate token, and starts or resumes the linked workflow, recording a
 * sub workflow token in local storage. A SubWorkflowHandlerImpl thread per element polls the
 * running workflow and writes its final state into that sub token. The main loop polls the sub
 * tokens every five seconds and stops on completion, failure or cancel; remote clients are
 * disconnected in a finally block.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.DelegateSamlToken;
import ch.dunes.login.SamlXmlToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSORemoteClientFactoryClient;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.util.PolicyConstants;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ITerminate;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.ExecutionContext;
import ch.dunes.workflow.engine.mbean.ScriptExecutionException;
import ch.dunes.workflow.engine.mbean.helper.DebuggerWorkflowHandler;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.helper.ISubWorkflowHandler;
import ch.dunes.workflow.engine.mbean.helper.WorkflowCache;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandler;
import ch.dunes.workflow.engine.mbean.helper.WorkflowTokenStackHelper;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.session.SessionKeyFactory;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runner for WorkflowItemSubElements items; all of its work happens inside execute, and its own
 * terminate takes no action.
 */
public class WorkflowItemSubElementsRunner extends AbstractWorkflowItemRunner<WorkflowItemSubElements> implements
        ITerminate {
    /**
     * Poll interval in milliseconds between reloads of the sub tokens in execute: 5000 ms, so a
     * state change is seen at most about five seconds late.
     */
    private final int SLEEP_TIME = 5000;

    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
    /**
     * Loads the caller's session token for inherited credentials and issues delegate tokens for
     * remote solution users.
     */
    private final VcoSecurityService securityService;
    /**
     * Creates the principal keys that go inside the SAML XML tokens sent to remote servers.
     */
    private final SessionKeyFactory sessionKeyFactory;

    public WorkflowItemSubElementsRunner(IVSOFactory workflowFactory,
                                         VcoSecurityService securityService,
                                         SessionKeyFactory sessionKeyFactory) {
        super(workflowFactory);
        this.securityService = securityService;
        this.sessionKeyFactory = sessionKeyFactory;
    }

    /**
     * Leaves the result untouched when every element completes, so no transition is set here in
     * that case; sets the exception transition when an element fails or any step throws. If the
     * item has no sub-element collection, an empty result is returned at once.
     */
    @Override
    public ActivityResult execute(ActivityContext context, WorkflowToken token, WorkflowItemSubElements item,
                                  Collection<ExecutionWorkflowTokenAttribute> inputs,
                                  Collection<ExecutionWorkflowTokenAttribute> outputs) {
        WorkflowDisplayer.displayWorkflowItem(log, item);
        Collection<WorkflowItemSubElement> items = item.getWfItemSubElements();
        ActivityResult result = new ActivityResult();
        if (items != null) {
            // Pending elements; a holder is removed once its sub workflow completes, and the wait
            // loop ends when the list is empty.
            ArrayList<SubElementHolder> subWorkflowTokensList = new ArrayList<>();
            // Remote clients keyed by "serverUri#principal", shared by elements that target the
            // same server as the same user; every entry is disconnected in the finally block.
            HashMap<String, IVSOFactoryClient> factories = new HashMap<>();

            try {
                WorkflowHandler workflowHandler = context.getHandler();
                // Passed to each executor so that, after a resume, it reattaches to an unfinished
                // sub token instead of starting the linked workflow a second time.
                boolean resumed = workflowHandler.wasResumed();
                // One attribute stack snapshot serves both credential lookup and input binding for
                // every element in this loop.
                Collection<WorkflowTokenAttribute> attributeStack = token.getCurrentAttributeStack();
                for (WorkflowItemSubElement currSubElt : items) {
                    SubWorkflowToken currSubWfToken = null;
                    IUserToken userToken = userTokenToAuthenticate(currSubElt, context.getPrincipalSessionId(),
                            attributeStack);
                    // Needs the user token from the previous step, because remote clients are
                    // connected and cached under that principal.
                    IVSOFactory executionClientFactory = getExecutionClientFactory(currSubElt, userToken, factories);
                    // Must follow client creation, since the delegate token is registered on that
                    // client; it applies only to remote elements that inherit credentials.
                    registerDelegateTokenIfNeeded(currSubElt, executionClientFactory, context.getPrincipalSessionId());
                    SubElementExecutionContext executionContext =
                            new SubElementExecutionContext(context.getPrincipalSessionId(), userToken,
                                                           currSubElt.getLinkedWorkflowId(), token.getId(),
                                                           context.getTenantId(), attributeStack);
                    // Debug mode requires a DebuggerWorkflowHandler with suspend on nested
                    // workflows enabled; the executor further limits it to local elements.
                    boolean isInDebug = false;
                    if (workflowHandler instanceof DebuggerWorkflowHandler) {
                        isInDebug = ((DebuggerWorkflowHandler)workflowHandler).isSuspendOnNestedWorkflowsEnabled();
                    }

                    WorkflowItemSubElementExecutor elementExecutor =
                            new WorkflowItemSubElementExecutor(executionContext, executionClientFactory, resumed,
                                    isInDebug);
                    // Starts or resumes the linked workflow and launches its handler thread; the
                    // returned sub token is the stored record that thread later updates.
                    currSubWfToken = elementExecutor.execute(currSubElt, item);
                    subWorkflowTokensList.add(new SubElementHolder(currSubElt, currSubWfToken, executionClientFactory));
                }

                /** Wait on all sub elements to finish. */
                log.debug("Waiting on sub elements of '" + item.getName() + "' to finish...");
                // The sleep comes first, so the first state check happens five seconds after the
                // last element starts. The loop also ends when the parent handler reports
                // completed, even with elements still pending.
                while ((!subWorkflowTokensList.isEmpty()) && (!workflowHandler.isCompleted())) {
                    Thread.sleep(SLEEP_TIME);
                    // Replaces each holder's sub token with a fresh copy from local storage, which
                    // is where the handler threads write the final state.
                    reloadSubWorkflowTokens(subWorkflowTokensList);
                    log.debug("" + subWorkflowTokensList.size() + " sub elements of '" +
                            item.getName() + "' to process.");
                    Iterator<SubElementHolder> iter = subWorkflowTokensList.iterator();
                    while (iter.hasNext()) {
                        SubElementHolder subEltHolder = iter.next();
                        String globalState = subEltHolder.subToken.getGlobalState();
                        // A null global state would throw here; the generic catch below turns that
                        // into the exception transition.
                        if (globalState.equals("completed")) {
                            WorkflowCache nestedWorkflowCache = new WorkflowCache();
                            // Copies the finished sub workflow's outputs into the parent token
                            // through the element's out bindings; the content is stored as XML and
                            // persisted before the holder is dropped, so the parent's saved state
                            // already contains the outputs.
                            WorkflowTokenStackHelper.populateOutBindings(subEltHolder.subElement,
                                    subEltHolder.subToken.getCurrentAttributeStack(), nestedWorkflowCache, token,
                                    workflowHandler);
                            token.getWorkflowTokenContent().storeAsXml();
                            workflowHandler.updateWorkflowToken(token);
                            // Removing through the iterator keeps the scan valid while the list
                            // shrinks.
                            iter.remove();
                        }
                        else if (globalState.equals("failed")) {
                            WorkflowToken workflowToken = null;
                            String exception = null;
                            try {
                                // Looks up the failed workflow's own token on the factory it ran
                                // on, which may be a remote client, to copy its exception text.
                                workflowToken =
                                        subEltHolder.executionClientFactory.getWorkflowTokenForId(subEltHolder.subToken
                                                .getWorkflowTokenId());
                            }
                            catch (Exception ex) {
                                log.warn("Unable to find the workflow token linked to a sub token", ex);
                            }
                            if (workflowToken != null) {
                                exception = workflowToken.getException();
                            }
                            // When the lookup fails or carries no message, the transition is still
                            // exception but no exception object is set on the result.
                            if (exception != null) {
                                token.setException(exception);
                                result.setException(new RuntimeException(exception));
                            }
                            result.setResultTransition(TransitionType.exception);
                            // Returning from inside the try still runs the finally block, so
                            // remote clients are disconnected; other pending sub workflows are not
                            // touched.
                            return result;
                        }
                        else if (globalState.equals("canceled")) {
                            workflowHandler.markAsCanceled();
                            // Leaves the scan for this pass only; the outer loop re-checks
                            // isCompleted on the handler before polling again.
                            break;
                        }
                    }
                }
            }
            catch (InterruptedException e) {
                // An interrupt during shutdown leaves the result as it is; any other interrupt is
                // reported as an exception transition.
                if (!context.isShutdown()) {
                    result.setResultTransition(TransitionType.exception);
                    result.setException(e);
                }
            }
            catch (Exception e) {
                result.setResultTransition(TransitionType.exception);
                result.setException(e);
            }
            finally {
                // Runs on every exit path, the early return included; a failed disconnect is
                // logged and the remaining clients are still disconnected.
                for (IVSOFactoryClient factoryClient : factories.values()) {
                    try {
                        factoryClient.disconnect();
                    }
                    catch (Exception e) {
                        log.warn("Unable to disconect client factory:", e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Register the delegate saml token for the machine on the remote server.
     */
    private void registerDelegateTokenIfNeeded(WorkflowItemSubElement currSubElt, IVSOFactory executionClientFactory,
            String sessionId) {
        // Elements that are local, or that use static or dynamic credentials, need no delegate
        // token on the target server.
        if (currSubElt.isRemote() && currSubElt.isCredentialInherit()) {
            try {
                // A null solution user means nothing is registered and the element runs with the
                // user token chosen earlier.
                VcoSolutionUser vcoSolutionUser = executionClientFactory.getVcoSolutionUser();
                if (null != vcoSolutionUser) {
// always get a delegate token for this solution user
                    DelegatableUserToken delegatableToken =
                            securityService.delegateTokenFor(sessionId, vcoSolutionUser);
// convert saml token to Xml string, which will be transported over the wire.
                    IUserToken delegateToken = delegatableToken.getDelegateToken();
                    // A SAML delegate token is rewritten as its XML form with a server access
                    // point principal key, wrapped in a DelegateSamlToken whose first argument is
                    // null; other token types are registered unchanged.
                    if (delegateToken instanceof ISamlToken) {
                        delegatableToken =
                                new DelegateSamlToken(null, new SamlXmlToken(
                                        delegateToken.getPrincipal(),
                                        delegateToken.toXml(),
                                        ((ISamlToken)delegateToken).getTenant(),
                                        sessionKeyFactory.createPrincipalKey(delegateToken,
                                                AccessPointType.server)));
                    }
                    executionClientFactory.registerDelegateToken(delegatableToken);
                }
            }
            catch (RemoteException e) {
                log.warn("Unable to load remote solutionUser", e);
            }
            catch (DunesServerException e) {
                log.warn("Unable to register delegate token", e);
            }
        }

    }

    /**
     * Remote elements reuse a cached client per server and principal. For example, two elements on
     * the same server URI run as the same principal share one client, while a third element with
     * another principal gets its own client. Local elements use the runner's own factory.
     */
    private IVSOFactory getExecutionClientFactory(WorkflowItemSubElement currSubElt, IUserToken userToken,
            HashMap<String, IVSOFactoryClient> factories) throws RemoteException, LoginException, DunesServerException {
        if (currSubElt.isRemote()) {
            String key = currSubElt.getServerUri() + "#" + userToken.getPrincipal();
            IVSOFactoryClient factoryClient = factories.get(key);
            if (null == factoryClient) {
                factoryClient = createRemoteFactoryClient(currSubElt, userToken);
                factories.put(key, factoryClient);
            }
            return factoryClient;
        }
        return getWorkflowExecutionFactory();
    }

    /**
     * Each call opens a new connection with notifications and cache turned off; callers in this
     * class cache the returned client in the factories map.
     */
    protected VSORemoteClientFactoryClient createRemoteFactoryClient(WorkflowItemSubElement currSubElt,
            IUserToken userToken)
            throws RemoteException, LoginException, DunesServerException {
        VSORemoteClientFactoryClient factory = new VSORemoteClientFactoryClient();
        factory.setNotificationEnabled(false);
        factory.setCacheEnabled(false);
        factory.connect(IPHelper.getFactoryClientConnectionString(currSubElt.getServerUri()), userToken);
        return factory;
    }

    private IVSOFactory getWorkflowExecutionFactory() {
        return getWorkflowFactory();
    }

    /**
     * Each holder's current instance is unregistered before the lookup by id. A failure for one
     * holder is logged and leaves its previous token in place, so polling goes on with the older
     * state.
     */
    private void reloadSubWorkflowTokens(ArrayList<SubElementHolder> subWorkflowTokensList) {
        if (subWorkflowTokensList != null) {
            for (SubElementHolder holder : subWorkflowTokensList) {
                try {
                    getWorkflowExecutionFactory().unregisterObject(holder.subToken);
                    holder.subToken =
                            getWorkflowExecutionFactory().getSubWorkflowTokenForId(holder.subToken.getId());
                }
                catch (Exception ex) {
                    log.warn("Cannot reload a sub workflow token", ex);
                }
            }
        }
    }

    /**
     * Picks the credential by mode. Static uses the element's stored user name and password.
     * Inherit uses the caller's session token, converted for remote elements. Otherwise the token
     * is the credential attribute named by the element in the parent stack, and a missing one
     * throws DunesServerException.
     */
    private IUserToken userTokenToAuthenticate(WorkflowItemSubElement subEltItem, String userSessionId,
            Collection<WorkflowTokenAttribute> attributeStack) throws DunesServerException {
        IUserToken retUserToken = null;
        if (subEltItem.isCredentialStatic()) {
            retUserToken = new UserToken(subEltItem.getRunningUserName(), subEltItem.getRunningPassword());
        }
        else if (subEltItem.isCredentialInherit()) {
            IVcoUserToken token = securityService.loadTokenForSession(userSessionId);
            retUserToken = token;
            if (subEltItem.isRemote()) {
                retUserToken = toRemoteRepresentation(token);
            }
        }
        else {
            retUserToken =
                    WorkflowTokenStackHelper.findCredentialForName(subEltItem.getLinkedCredentialParameterName(),
                            attributeStack);
            if (retUserToken == null) {
                throw new DunesServerException("Dynamic credential is empty.");
            }
        }

        return retUserToken;
    }

    /**
     * Converts a SAML session token into its XML form so it can be sent to a remote server.
     */
    private IUserToken toRemoteRepresentation(IVcoUserToken userToken) {
        if (null == userToken) {
            return null;
        }
        Object token = userToken.getToken();
        if (token instanceof ISamlToken) {
            String samlXml = ((IUserToken)token).toXml();
            String tenant = ((ISamlToken)token).getTenant();
            token =
                    new SamlXmlToken(userToken.getPrincipal(), samlXml, tenant,
                            sessionKeyFactory.createPrincipalKey(userToken, AccessPointType.internal));
        }
        return (IUserToken)token;
    }

    /**
     * Execution context that also carries the user token, so the executor can run the linked
     * workflow as that user.
     */
    private static class SubElementExecutionContext extends ExecutionContext {

        private final IUserToken userToken;

        SubElementExecutionContext(String sessionId, IUserToken userToken, String workflowId,
                                   String identifier, String tenantId, Collection<? extends WorkflowTokenAttribute> arguments) {
            // The principal is cast to String, so a token with a non-String principal fails here
            // with ClassCastException. The workflow id is the linked workflow, and the identifier
            // is the parent token id that the executor later reads as the execution identifier.
            super(sessionId, (String)userToken.getPrincipal(), workflowId, identifier, tenantId, arguments);
            this.userToken = userToken;
        }

        public IUserToken getUserToken() {
            return userToken;
        }


    }

    /**
     * Inner class: it uses the outer runner's local factory to store sub tokens, and
     * clientFactory, local or remote, to run and look up the linked workflow.
     */
    private class WorkflowItemSubElementExecutor {
        private final boolean resumed;
        private final SubElementExecutionContext executionContext;
        private final IVSOFactory clientFactory;
        private final boolean isInDebug;

        private WorkflowItemSubElementExecutor(SubElementExecutionContext executionContext,
                IVSOFactory clientFactory, boolean resumed, boolean isInDebug) {
            this.executionContext = executionContext;
            this.resumed = resumed;
            this.clientFactory = clientFactory;
            this.isInDebug = isInDebug;
        }

        /**
         * Throws DunesServerException when the element has no linked workflow id, when the linked
         * workflow is not visible to the running user, or when a resumed sub token has no matching
         * workflow token.
         */
        SubWorkflowToken execute(WorkflowItemSubElement item, WorkflowItemSubElements parentItem)
                throws ScriptExecutionException, InterruptedException, DunesServerException, RemoteException {
            // Find the linked workflow object.
            String linkedWfId = executionContext.getWorkflowId();
            if (linkedWfId != null) {
                IUserToken subUserToken = executionContext.getUserToken();
                Workflow linkedWorkflow = clientFactory.getWorkflowForId(linkedWfId);
                if (linkedWorkflow != null) {
                    SubWorkflowToken subToken = null;
                    WorkflowToken token = null;
                    // On resume, finds the first unfinished sub token of this parent whose item
                    // name matches "parent/element", for example "Split/BranchA" for element
                    // BranchA in item Split.
                    if (resumed) {
                        Collection<SubWorkflowToken> subTokens = null;
                        try {
                            subTokens =
                                    getWorkflowExecutionFactory()
                                            .getSubWorkflowTokensForParentWorkflowTokenId(
                                                    executionContext.getExecutionIdentifier());
                        }
                        catch (Exception ex) {
                            log.warn("Unable to find sub tokens for a token", ex);
                        }
                        if (subTokens != null) {
                            for (SubWorkflowToken currSubToken : subTokens) {
                                if (currSubToken.getItemName().equals(parentItem.getName() + "/" + item.getName())) {
                                    if (!currSubToken.isFinishedState()) {
                                        subToken = currSubToken;
                                        break;
                                    }
                                }
                            }
                        }
                        if (subToken != null) {
                            try {
                                token = clientFactory.getWorkflowTokenForId(subToken.getWorkflowTokenId());
                            }
                            catch (Exception ex) {
                                log.warn("Unable to find the workflow token linked to a sub token", ex);
                            }
                            // A resumed sub token must still have its workflow token on the client
                            // factory; without it there is nothing to poll, so execution stops
                            // with an error.
                            if (token == null) {
                                throw new DunesServerException(
                                        "Can't find the workflow token linked to a sub token");
                            }
                        }
                    }
                    // No resumable sub token was found, so the workflow starts fresh with newly
                    // built input parameters.
                    if (subToken == null) {
                        // Instantiate parameters for the nested workflow.
                        Collection<WorkflowTokenAttribute> parameters = populateParameters(
                                linkedWorkflow, executionContext.getArguments(), item);
                        // If debugger is enabled, send workflow in debug mode, otherwise execute normally.
                        if (isInDebug && !item.isRemote()) {
                            // Debugging is never used for remote elements, even when the parent
                            // runs under the debugger.
                            token = clientFactory.debugWorkflow(linkedWorkflow, parameters, subUserToken,
                                    DebugOptions.DEFAULT);
                        }
                        else {
                            token = clientFactory.executeWorkflow(linkedWorkflow.getId(), null, parameters, subUserToken);
                        }
                        // The stored sub token records the inputs, the "running" state, the
                        // "parent/element" item name used for resume matching, and the id of the
                        // workflow token to poll.
                        SubWorkflowTokenContent subTokenContent = new SubWorkflowTokenContent("_none_");
                        subTokenContent.pushAttributesInStack(parameters);
                        subToken = new SubWorkflowToken("_none_");
                        subToken.setGlobalState("running");
                        subToken.setServerUri("");
                        subToken.setItemName(parentItem.getName() + "/" + item.getName());
                        subToken.setWorkflowId(linkedWfId);
                        subToken.setWorkflowTokenId(token.getId());
                        subToken.setParentWorkflowTokenId(executionContext.getExecutionIdentifier());
                        subToken.setRunningUserName((String)subUserToken.getPrincipal());
                        subToken.setRunningPassword(token.getRunningPassword());
                        // The copy returned by the insert replaces the local object, so its stored
                        // id is the one used for reloads and as the handler thread's name.
                        subToken = getWorkflowExecutionFactory().insertSubWorkflowToken(subToken, subTokenContent);
                    }
                    // The handler polls through clientFactory and writes state back through the
                    // local factory, where the main loop reads it.
                    SubWorkflowHandlerImpl handler =
                            new SubWorkflowHandlerImpl(token, subToken, item, clientFactory,
                                    getWorkflowExecutionFactory());
                    handler.start();
                    return subToken;
                }
                throw new DunesServerException("Can't find/access linked workflow with user '" +
                        subUserToken.getPrincipal() + "'");
            }
            throw new DunesServerException("Linked workflow no set");
        }

        /**
         * Builds one input attribute per declared workflow parameter, then fills them from the
         * parent stack according to the element's input bindings.
         */
        private Collection<WorkflowTokenAttribute> populateParameters(Workflow wf,
                Collection<WorkflowTokenAttribute> inputs, WorkflowItemSubElement subEltItem) {
            wf.getWorkflowContent();
            // Generate workflow input parameters.
            Collection<WorkflowTokenAttribute> tokenAttributes = WorkflowTokenStackHelper.createInParameters(
                    wf.getParameters(), null);
            WorkflowTokenStackHelper.populateNestedWorkflowInputs(subEltItem, tokenAttributes, inputs);
            return tokenAttributes;
        }


    }

    /**
     * Ties an element to its sub token and to the factory that ran it; subToken is mutable because
     * each poll replaces it with a reloaded copy.
     */
    private class SubElementHolder implements Serializable {

        private static final long serialVersionUID = 1L;

        private final WorkflowItemSubElement subElement;
        private SubWorkflowToken subToken;
        private final IWorkflowFactory executionClientFactory;

        private SubElementHolder(WorkflowItemSubElement aSubElement, SubWorkflowToken aSubToken,
                IWorkflowFactory executionClientFactory) {
            subElement = aSubElement;
            subToken = aSubToken;
            this.executionClientFactory = executionClientFactory;
        }


    }

    /**
     * One thread per started sub workflow. It polls the running workflow token through
     * clientFactory every five seconds and mirrors a terminal state into the stored sub token
     * through workflowFactory.
     */
    private static class SubWorkflowHandlerImpl implements ISubWorkflowHandler {
        private final int SLEEP_TIME = 5000;
        private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
        private Thread executionThread = null;
        private boolean isRunning = false;
        private WorkflowToken workflowToken;
        private SubWorkflowToken subWorkflowToken;
        private WorkflowItemSubElement subElement;
        private final IVSOFactory clientFactory;
        private final IWorkflowFactory workflowFactory;

        /**
         * Checks the item, then the token, then the sub token, and throws for the first one that
         * is null.
         */
        public SubWorkflowHandlerImpl(WorkflowToken aToken, SubWorkflowToken aSubToken,
                WorkflowItemSubElement anItem, IVSOFactory clientFactory, IWorkflowFactory workflowFactory) throws DunesServerException {
            if (anItem != null) {
                subElement = anItem;
                if (aToken != null) {
                    workflowToken = aToken;
                    if (aSubToken != null) {
                        subWorkflowToken = aSubToken;
                        this.clientFactory = clientFactory;
                        this.workflowFactory = workflowFactory;
                    }
                    else {
                        throw new DunesServerException("No SubWorkflowToken");
                    }
                }
                else {
                    throw new DunesServerException("No WorkflowToken");
                }
            }
            else {
                throw new DunesServerException("No WorkflowItemSubElement");
            }
        }

        /**
         * isRunning is set before the thread starts so that its polling loop is entered; the
         * thread is named after the sub token id.
         */
        public void start() {
            isRunning = true;
            executionThread = new Thread(this, subWorkflowToken.getId());
            executionThread.setPriority(PolicyConstants.WORKFLOW_PRIORITY);
            executionThread.start();
        }

        @Override
        public void terminate() {
            // Interrupting ends any pending sleep; execute then leaves its loop quietly and the
            // finally block clears isRunning.
            if (isRunning && (executionThread != null)) {
                executionThread.interrupt();
            }
        }

        @Override
        public void run() {
            log.debug("SubWorkflow[remote] '" + subElement.getName() + "' is running...");
            try {
                execute();
            }
            catch (Exception ex) {
                log.warn("Error while executing SubWorkflow[remote] '" +
                        subWorkflowToken.getId() + "'", ex);
            }
            log.debug("SubWorkflow[remote] '" + subElement.getName() + "' is finished.");
        }

        public void execute() throws DunesServerException {
            try {
                log.debug("Waiting on the SubHandler[remote] '" + subElement.getName() + "' to finish...");
                while (isRunning) {
                    // If the reload fails, the previous token is kept and its state is read again.
                    WorkflowToken reloadedToken = reloadWorkflowToken();
                    if (reloadedToken != null) {
                        workflowToken = reloadedToken;
                    }
                    String globalState = workflowToken.getGlobalState();
                    log.debug("--SubHandler[remote] '" + subElement.getName() + "' is in state '" + globalState +
                            "'.");
                    // On completion, the running token's XML attribute stacks are copied into the
                    // sub token content and stored with the state, so the stored sub token carries
                    // the finished workflow's attributes.
                    if (globalState.equals("completed")) {
                        log.debug("SubWorkflow[remote] '" + subElement.getName() +
                                "' completed, populating out bindings...");
                        SubWorkflowTokenContent subWorkflowTokenContent =
                                subWorkflowToken.getSubWorkflowTokenContent();
                        subWorkflowTokenContent.setXmlAttributeStacks(workflowToken.getWorkflowTokenContent()
                                .getXmlAttributeStacks());
                        subWorkflowToken.setGlobalState("completed");
                        updateSubWorkflowToken(subWorkflowTokenContent);
                        isRunning = false;
                    }
                    else if (globalState.equals("failed")) {
                        // Failed and canceled store only the new state, with no content.
                        subWorkflowToken.setGlobalState("failed");
                        updateSubWorkflowToken(null);
                        isRunning = false;
                    }
                    else if (globalState.equals("canceled")) {
                        subWorkflowToken.setGlobalState("canceled");
                        updateSubWorkflowToken(null);
                        isRunning = false;
                    }
                    else {
                        log.debug("SubWorkflow[remote] '" + subElement.getName() +
                                "' is still running, waiting...");
                        // Sleeps only in a non-terminal state, so a terminal state ends the loop
                        // without delay.
                        Thread.sleep(SLEEP_TIME);
                    }
                }
            }
            catch (InterruptedException ex) {
            }
            catch (Exception ex) {
                log.warn("Error while executing SubWorkflowHandler[remote]", ex);
                throw new DunesServerException("Error while executing SubWorkflowHandler[remote]");
            }
            finally {
                // Cleared on every exit, so a later terminate does not interrupt a thread that has
                // already finished.
                isRunning = false;
            }
        }

        /**
         * Unregisters any instance already registered under the workflow token id before fetching
         * it again; returns null on any error.
         */
        private WorkflowToken reloadWorkflowToken() {
            try {
                if (clientFactory.hasRegisteredObjectWithId(subWorkflowToken.getWorkflowTokenId())) {
                    clientFactory.unregisterObject(clientFactory
                            .getRegisteredObjectWithId(subWorkflowToken.getWorkflowTokenId()));
                }
                return clientFactory.getWorkflowTokenForId(subWorkflowToken.getWorkflowTokenId());
            }
            catch (Exception ex) {
                log.warn("Cannot reload workflow token", ex);
            }
            return null;
        }

        /**
         * Null content stores only the sub token; otherwise the token and content are stored
         * together. A failure is only logged, so the stored sub token keeps its earlier state for
         * the main loop.
         */
        private void updateSubWorkflowToken(SubWorkflowTokenContent subWorkflowTokenContent) {
            try {
                if (null == subWorkflowTokenContent) {
                    workflowFactory.updateSubWorkflowTokenOnly(subWorkflowToken);
                }
                else {
                    workflowFactory.updateSubWorkflowTokenWithContent(subWorkflowToken, subWorkflowTokenContent);
                }
            }
            catch (Exception ex) {
                log.warn("Unable to update a sub workflow token / content", ex);
            }
        }

    }

    /**
     * Does not stop the handler threads started by execute; they end when their workflow reaches a
     * terminal state or when they are interrupted through their own terminate.
     */
    @Override
    public void terminate() throws Exception {
// nothing to do
    }
}
