/*
 * Runs a workflow token under the debugger. Before each item it decides whether to suspend: on an
 * active breakpoint in the originating session, on a pending step for the current execution, or
 * when the parent run's debug control flags a nested workflow at its root item. A suspended item
 * is wrapped in an execution unit and passed to the ActivityDebugControl. When that unit runs, it
 * records suspend flags for the next step, applies attribute edits from the debugger and only then
 * executes the item. The control is registered with the IDebugger for the whole of doExecute and
 * removed afterwards, and every suspend decision reads and writes the control's per-execution
 * flags.
 */
package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugControl;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.scripting.debugger.AbstractDebugControl;
import ch.dunes.scripting.debugger.ActivityDebugControl;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.workflow.engine.mbean.notification.WorkflowNotificationHandler;
import ch.dunes.workflow.engine.mbean.runner.ActivityResult;
import ch.dunes.workflow.engine.mbean.runner.ActivityRunnerRegistry;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.workflow.runtime.IDebugger;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebuggerWorkflowHandler extends WorkflowHandler {

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    private final IDebugger debugger;
    /**
     * Null until doExecute runs; holds the debug location and the suspend-on-execution flags by
     * execution or workflow id.
     */
    private ActivityDebugControl activityDebugControl;
    private final DebugOptions debugOptions;

    public DebuggerWorkflowHandler(boolean resumed, IExecutionContext executionContext, VcoSecurityService securityService,
            IVSOFactory workflowFactory, WorkflowsHolder holder,
            ActivityRunnerRegistry activityRunnerRegistry,
            WorkflowNotificationHandler notificationHandler,
            IDebugger debugger, DebugOptions debugOptions)
            throws DunesServerException {

        super(resumed, executionContext, securityService, workflowFactory, holder, activityRunnerRegistry, notificationHandler);
        this.debugger = debugger;
        this.debugOptions = debugOptions;
    }

    /**
     * After the base termination, a location that is not suspended is left as it is, and only an
     * active suspension is released.
     */
    @Override
    public void terminate() {
        super.terminate();
        // Before doExecute has run there is no control and so no suspension to release.
        if (activityDebugControl == null) {
            return;
        }
        DebugLocation debugLocation = activityDebugControl.getDebugLocation();

        if (debugLocation != null && debugLocation.getSuspended()) {
            log.info("Terminate called, resuming suspended on debug.");
            // unblock the suspension
            debugLocation.setSuspended(false);
        }

    }

    public boolean isSuspendOnNestedWorkflowsEnabled() {
        return debugOptions.isSuspendOnNestedWorkflowsEnabled();
    }

    @Override
    protected void doExecute(WorkflowToken workflowToken) {
        // A new run gets a fresh control. A resumed run keeps its earlier control and its step
        // flags, unless it has none yet.
        if (!wasResumed() || activityDebugControl == null) {
            activityDebugControl = new ActivityDebugControl();
        }
        // The debugger sees the run's location and control while the engine runs it.
        debugger.addDebugControl(workflowToken, activityDebugControl);
        // The finally block removes the registration even when execution throws.
        try {
            super.doExecute(workflowToken);
        } finally {
            debugger.removeDebugControl(workflowToken);
        }
    }

    /**
     * Executes an element, suspending on it first when a breakpoint, a step or the parent debugger requires it.
     *
     * @param workflowToken
     * @param item
     * @throws Exception
     */
    @Override
    protected ActivityResult executeItem(final WorkflowToken workflowToken, final WorkflowItem item)
            throws Exception {
        
        // The checks short-circuit in order: the breakpoint lookup runs first, and the parent
        // lookup, which queries sub-workflow tokens, runs only when neither a breakpoint nor a
        // step applies.
        final boolean shouldSuspend = isSuspendedByBreakpoint(workflowToken, item)
                || isSuspendedByStep(workflowToken)
                || isSuspendedByParent(workflowToken, item);

        if (shouldSuspend) {
            // The token's current item is set before suspension, so the suspended element is the
            // one reported while waiting.
            Workflow currentWorkflow = getCurrentWorkflow(workflowToken);
            workflowToken.setCurrentItemName(item.getName());
            workflowToken.setCurrentItemStackForDisplay(item.getName());
            workflowToken.setCurrentItemDisplayName(item.getDisplayName());
            ActivityResult result = null;
            markTokenAsWaitingOrSupended(workflowToken, "suspended");
            ActivityDebuggerUnitImpl unit = new ActivityDebuggerUnitImpl(workflowToken, item);
            // The result is read from the unit after onEnter returns; it stays null if the unit
            // never ran or was interrupted.
            activityDebugControl.onEnter(workflowToken.getId(), currentWorkflow.getId(), item.getName(), unit);
            result = unit.getResult();
            return result;
        } else {
            return doExecuteItem(workflowToken, item);
        }
    }
    
    /**
     * After the base execution, the suspend flags that a step-into set for this item's
     * sub-elements are removed; an end item removes the flag of its own workflow.
     */
    private ActivityResult doExecuteItem(WorkflowToken workflowToken, final WorkflowItem item) throws Exception {
        ActivityResult result = super.executeItem(workflowToken, item);
        unsetSuspendSubWorkflows(item);
        return result;
    }

    /**
     * Applies only at the current workflow's root item. It finds the parent token and asks the
     * parent's ActivityDebugControl whether this execution is flagged. A top-level run, or a
     * parent without such a control, gives false.
     */
    private boolean isSuspendedByParent(WorkflowToken token, WorkflowItem item) throws RemoteException, DunesServerException {
        Workflow currentWorkflow = getCurrentWorkflow(token);
        boolean isRootItemName = currentWorkflow.getRootItemName().equals(item.getName());

        if (isRootItemName) {
            WorkflowToken parentToken = getParentWorkflowToken(token);

            if (parentToken != null) {
                ActivityDebugControl activityDebuggerForParent
                        = getActivityDebuggerForParent(parentToken);

                if (activityDebuggerForParent != null) {
                    return activityDebuggerForParent.getSuspendOnExecution(token.getCurrentWfExecution());
                }
            }
        }

        return false;
    }
    
    private boolean isSuspendedByStep(WorkflowToken token) {
        return activityDebugControl.getSuspendOnExecution(token.getCurrentWfExecution());
    }

    /**
     * Breakpoints are looked up under the originator session derived from the running password, so
     * a token without a session id never stops on a breakpoint.
     */
    private boolean isSuspendedByBreakpoint(WorkflowToken token, WorkflowItem item)
            throws RemoteException, DunesServerException {

        Workflow currentWorkflow = getCurrentWorkflow(token);
        String sessionId = getSessionIdToUse(token);

        if (null != sessionId) {
            Breakpoint breakpoint = getBreakpointForItem(sessionId, currentWorkflow, item);
            return breakpoint != null && breakpoint.isActive();
        }

        return false;
    }

    /**
     * Used only on step-into. Sub-elements are flagged only when the nested-workflows option is
     * on, while links and foreach iterations are always flagged, so isSuspendedByParent in the
     * nested run can suspend.
     */
    private void setSuspendSubWorkflows(final WorkflowItem item) throws RemoteException, DunesServerException {
        if (item instanceof WorkflowItemSubElements && isSuspendOnNestedWorkflowsEnabled()) {
            setSuspendForWorkflowItemSubElements((WorkflowItemSubElements) item, true);
        } else if (item instanceof WorkflowItemLink) {
            setSuspendForWorkflowItemLink((WorkflowItemLink) item);
        } else if (item instanceof WorkflowItemForeach) {
            setSuspendForWorkflowItemForeach((WorkflowItemForeach) item);
        }
    }

    private void unsetSuspendSubWorkflows(final WorkflowItem item) {
        if (item instanceof WorkflowItemSubElements) {
            setSuspendForWorkflowItemSubElements((WorkflowItemSubElements) item, false);
        } else if (item instanceof WorkflowItemEnd) {
            unsetSuspendForWorkflowItemEnd((WorkflowItemEnd) item);
        }
    }

    /**
     * Remote sub-elements are skipped; suspend true adds each linked workflow id and false removes
     * it.
     */
    private void setSuspendForWorkflowItemSubElements(WorkflowItemSubElements subElements, boolean suspend) {
        for (WorkflowItemSubElement subElement : subElements.getWfItemSubElements()) {
            if (!subElement.isRemote()) {
                if(suspend) {
                    activityDebugControl.addSuspendOnExecution(subElement.getLinkedWorkflowId(), true);
                } else {
                    activityDebugControl.removeSuspendOnExecution(subElement.getLinkedWorkflowId());
                }

            }
        }
    }

    private void setSuspendForWorkflowItemLink(WorkflowItemLink itemLink) {
        activityDebugControl.addSuspendOnExecution(itemLink.getLinkedWorkflowId(), true);
    }

    /**
     * The flag is keyed by the referenced id of the iteration element.
     */
    private void setSuspendForWorkflowItemForeach(WorkflowItemForeach foreach) throws RemoteException, DunesServerException {
        String workflowId = foreach.getIterationElement().getReferencedId();
        activityDebugControl.addSuspendOnExecution(workflowId, true);

    }

    private void unsetSuspendForWorkflowItemEnd(WorkflowItemEnd itemEnd) {
        activityDebugControl.removeSuspendOnExecution(itemEnd.getWorkflow().getId());
    }

    /**
     * Any failure while retrieving breakpoints is ignored and treated as no breakpoint; with
     * several matches, only the first one counts.
     */
    private Breakpoint getBreakpointForItem(String sessionId, Workflow workflow, WorkflowItem item) {
        List<Breakpoint> allBreakpoints;

        try {
            allBreakpoints = debugger.retrieveBreakpoints(sessionId, workflow.getId(), item.getName());
        } catch (Exception e) {
            IgnoredException.ignore(e);
            return null;
        }

        if (allBreakpoints != null && allBreakpoints.size() > 0) {
            return allBreakpoints.get(0);
        }

        return null;
    }

    /**
     * No sub-workflow record means a top-level token and gives null; exactly one yields its parent
     * token; more than one throws RuntimeException.
     */
    private WorkflowToken getParentWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException {
        Collection<SubWorkflowToken> subWorkflowTokens
                = getVSOFactory().getSubWorkflowTokensForWorkflowTokenId(token.getId());

        if (subWorkflowTokens.size() > 0) { // sub token
            if (subWorkflowTokens.size() > 1) {
                throw new RuntimeException("getSubWorkflowTokensForWorkflowTokenId(" + token.getId() + " returned "
                        + subWorkflowTokens.size() + " tokens, which was unexpected!");
            }

            SubWorkflowToken subWorkflowToken = subWorkflowTokens.iterator().next();
            return subWorkflowToken.getParentWorkflowToken();
        }

        return null; //no sub tokens
    }
    
    

    /**
     * Resolves the parent's debug location by token id, then its control by location id; a missing
     * location or a control of another type gives null.
     */
    public ActivityDebugControl getActivityDebuggerForParent(WorkflowToken token) throws DunesServerException {
        DebugLocation debugLocation = debugger.retrieveDebugLocation(token.getId());
        if (debugLocation != null) {
            DebugControl scriptingDebugger = debugger.retrieveDebugControl(debugLocation.getId());
            if (scriptingDebugger instanceof ActivityDebugControl) {
                return (ActivityDebugControl) scriptingDebugger;
            }
        }
        return null;
    }

    private String getSessionIdToUse(WorkflowToken token) {

        String sessionId = PasswordTokenUtils.extractSessionId(token.getRunningPassword());
        if (null != sessionId) {
            return getOriginatorSessionId(sessionId);
        }

        return null;
    }

    /**
     * Returns null for every attribute, so this handler serves no cached attribute values.
     */
    @Override
    public Object getAttributeFromCache(WorkflowTokenAttribute attributeName) {
        return null;
    }

    /**
     * Walks parent sessions to the top of the chain. For example, if session A has parent B and B
     * has none, the result is B; a session with no parent is returned as is.
     */
    private String getOriginatorSessionId(String sessionId) {

        String originatorSession = sessionId;
        String parentSessionId = getSecurityService().getParentSessionId(originatorSession);

        while (parentSessionId != null) {
            originatorSession = parentSessionId;
            parentSessionId = getSecurityService().getParentSessionId(originatorSession);
        }

        return originatorSession;
    }

    /**
     * Defers the item's execution to the debug control; result holds what the item returned once
     * executeUnit has run.
     */
    private class ActivityDebuggerUnitImpl extends AbstractDebugControl.DebuggerExectuionUnit {

        private ActivityResult result;
        private final WorkflowToken token;
        private final WorkflowItem item;

        public ActivityDebuggerUnitImpl(WorkflowToken token, WorkflowItem item) {
            this.token = token;
            this.item = item;
        }

        @Override
        public void executeUnit() {
            try {
                // if the flow has been aborted, don't allow the item to 'sneak' out of suspension
                if (isInterrupted()) {
                    log.info("Interrupted while executing unit, stopping execution.");
                    result = null;
                    return;
                }

                // The last location carries the step action chosen in the debugger.
                DebugLocation lastDebugLocation = activityDebugControl.getDebugLocation();


                // With no step action the run resumes freely: every suspend flag is cleared, so
                // only breakpoints can stop it again. Otherwise the current execution id is
                // flagged true for step over or into and false for step return, and every
                // enclosing execution on the stack is flagged true, so stepping continues in a
                // parent after the nested workflow ends.
                boolean shouldResume = !lastDebugLocation.getStepOver() && !lastDebugLocation.getStepInto() && !lastDebugLocation.getStepReturn();
                if (shouldResume) {
                    activityDebugControl.clearSuspendOnExecution();
                } else {
                    IdStack executionStack = new IdStack(token.getWfExecutionStack());

                    String currentWfExecution = executionStack.popId();
                    activityDebugControl.addSuspendOnExecution(currentWfExecution,
                            lastDebugLocation.getStepOver() || lastDebugLocation.getStepInto());



                    while (executionStack.hasMoreElement()) {
                        String parentWfExecution = executionStack.popId();
                        activityDebugControl.addSuspendOnExecution(parentWfExecution, true);
                    }
                }


                // Step-into additionally flags the workflows nested in this item.
                if (lastDebugLocation.getStepInto()) {
                    setSuspendSubWorkflows(item);
                }
                DebuggerWorkflowHandler thisHandler = DebuggerWorkflowHandler.this;

                // Attribute values edited in the debugger are written into the token before the
                // item runs.
                Collection<WorkflowTokenAttribute> attributesToApply = activityDebugControl.getAttributesToApply();
                if (attributesToApply != null) {
                    WorkflowTokenStackHelper.populateTokenAttributes(attributesToApply, DebuggerWorkflowHandler.this.peekCache(), token, thisHandler);
                }
                // Going through doExecuteItem removes this item's step-into flags after it runs;
                // any exception is wrapped in a RuntimeException.
                result = thisHandler.doExecuteItem(token, item);
            } catch (Exception e) {
                throw new RuntimeException("Error...", e);
            }
        }

        @Override
        public ActivityResult getResult() {
            return result;
        }
    }
}
