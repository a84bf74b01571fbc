package ch.dunes.model.workflow;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ch.dunes.model.ModelObjectHandle;
import ch.dunes.util.DunesServerException;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;

/**
 * A run of a workflow. The token keeps its state (global state, state of the current item,
 * business state), its credentials, and three parallel stacks, one level per (nested) workflow
 * being run: the workflow ids (execution stack), the current item names and display names. Its
 * attribute stacks are kept in the {@link WorkflowTokenContent}.
 */
public class WorkflowToken extends DunesObject implements IDunesObjectContentHolder {

    private static final long serialVersionUID = 1L;

    /**
     * States that start with "waiting" all count as waiting in isWaiting, including any new one
     * added with that prefix.
     */
    public static final String STATE_RUNNING = "running";
    public static final String STATE_WAITING = "waiting";
    public static final String STATE_WAITING_SIGNAL = "waiting-signal";
    public static final String STATE_COMPLETED = "completed";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_CANCELED = "canceled";

    private String taskId;
    /**
     * These three stacks are strings, parsed into an IdStack on each access. Every change must be
     * written back to the field, or it is lost.
     */
    private String wfExecutionStack;
    private String itemNameStack;
    private String itemDisplayNameStack;
    private String itemStackForDisplay;
    private String currentItemState;
    private String globalState;
    private String businessState;
    private Date startDate;
    private Date endDate;
    private String title;
    private String runningUserName;
    private String runningPassword;
    private String runningInstanceId;

    private String exception;
    private String exceptionElementName;
    private TransitionType transitionType;
    private boolean failFromException;
    private boolean inDefaultErrorHandler;
    private Date updatedTime;

    /**
     * Not serialized; after deserialization or invalidate() the content is loaded again on first
     * access.
     */
    private transient WorkflowTokenContent workflowTokenContent;

    public WorkflowToken() {
        super();
    }

    public WorkflowToken(String id) {
        super(id);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    // ---- execution stack (workflow ids, root first)

    public String getWfExecutionStack() {
        return wfExecutionStack;
    }

    public void setWfExecutionStack(String wfExecutionStack) {
        this.wfExecutionStack = wfExecutionStack;
    }

    /**
     * A fresh parse on each call, so changes to the returned stack do not reach the token.
     */
    public IdStack getExecutionStack() {
        return new IdStack(wfExecutionStack);
    }

    /**
     * The id of the workflow being run (the top of the execution stack).
     */
    public String getCurrentWfExecution() {
        return getExecutionStack().getLastStackId();
    }

    /**
     * Enters a nested workflow.
     */
    public void pushExecutionWf(String workflowId) {
        IdStack stack = getExecutionStack();
        stack.pushId(workflowId);
        // Writing back is what makes the push stick; the field is the only state.
        wfExecutionStack = stack.toString();
    }

    /**
     * Leaves a nested workflow; returns the id of the workflow left.
     */
    public String popExecutionWf() {
        // Only the execution stack is popped; the item name stacks and attribute stacks are popped
        // by their own methods.
        IdStack stack = getExecutionStack();
        String id = stack.popId();
        wfExecutionStack = stack.toString();
        return id;
    }

    /**
     * The id of the root workflow (the bottom of the execution stack).
     */
    public String getWorkflowId() {
        return getExecutionStack().getFirstStackId();
    }

    public boolean isInSubWorkflow() {
        // More than one level means a nested workflow is running on top of the root.
        return getExecutionStack().getElementCount() > 1;
    }

    public Workflow getRootWorkflow() throws RemoteException, DunesServerException {
        return loadWorkflow(getWorkflowId());
    }

    public Workflow getCurrentWorkflow() throws RemoteException, DunesServerException {
        return loadWorkflow(getCurrentWfExecution());
    }

    private Workflow loadWorkflow(String workflowId) throws RemoteException, DunesServerException {
        // Gives null for an empty stack or for a token with no factory, instead of failing.
        if (workflowId == null || getVSOFactory() == null) {
            return null;
        }
        return getVSOFactory().getWorkflowForId(workflowId);
    }

    // ---- item name stack

    public String getItemNameStack() {
        return itemNameStack;
    }

    public void setItemNameStack(String itemNameStack) {
        this.itemNameStack = itemNameStack;
    }

    public String getCurrentItemName() {
        return new IdStack(itemNameStack).getLastStackId();
    }

    /**
     * Replaces the top entry and keeps the depth; pushItemName adds a level.
     */
    public void setCurrentItemName(String name) {
        IdStack stack = new IdStack(itemNameStack);
        stack.replaceLastId(name);
        itemNameStack = stack.toString();
    }

    public void pushItemName(String name) {
        IdStack stack = new IdStack(itemNameStack);
        stack.pushId(name);
        itemNameStack = stack.toString();
    }

    public String popItemName() {
        IdStack stack = new IdStack(itemNameStack);
        String name = stack.popId();
        itemNameStack = stack.toString();
        return name;
    }

    // ---- item display name stack

    public String getItemDisplayNameStack() {
        return itemDisplayNameStack;
    }

    public void setItemDisplayNameStack(String itemDisplayNameStack) {
        this.itemDisplayNameStack = itemDisplayNameStack;
    }

    /**
     * The display name stack in its stored form (separators inside names escaped).
     */
    public String getItemDisplayNameStackEncoded() {
        // Returns the same field as getItemDisplayNameStack.
        return itemDisplayNameStack;
    }

    public String getCurrentItemDisplayName() {
        return new IdStack(itemDisplayNameStack).getLastStackId();
    }

    public void setCurrentItemDisplayName(String displayName) {
        IdStack stack = new IdStack(itemDisplayNameStack);
        stack.replaceLastId(displayName);
        itemDisplayNameStack = stack.toString();
    }

    public void pushItemDisplayName(String displayName) {
        IdStack stack = new IdStack(itemDisplayNameStack);
        stack.pushId(displayName);
        itemDisplayNameStack = stack.toString();
    }

    public String popItemDisplayName() {
        IdStack stack = new IdStack(itemDisplayNameStack);
        String name = stack.popId();
        itemDisplayNameStack = stack.toString();
        return name;
    }

    // ---- item stack for display

    public String getItemStackForDisplay() {
        return itemStackForDisplay;
    }

    public void setItemStackForDisplay(String itemStackForDisplay) {
        this.itemStackForDisplay = itemStackForDisplay;
    }

    public void setCurrentItemStackForDisplay(String item) {
        IdStack stack = new IdStack(itemStackForDisplay);
        stack.replaceLastId(item);
        itemStackForDisplay = stack.toString();
    }

    public void pushItemStackForDisplay(String item) {
        IdStack stack = new IdStack(itemStackForDisplay);
        stack.pushId(item);
        itemStackForDisplay = stack.toString();
    }

    public String popItemStackForDisplay() {
        IdStack stack = new IdStack(itemStackForDisplay);
        String item = stack.popId();
        itemStackForDisplay = stack.toString();
        return item;
    }

    // ---- states

    public String getCurrentItemState() {
        return currentItemState;
    }

    public void setCurrentItemState(String currentItemState) {
        this.currentItemState = currentItemState;
    }

    public String getGlobalState() {
        return globalState;
    }

    public void setGlobalState(String globalState) {
        this.globalState = globalState;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    /**
     * True once the run has completed, failed or been canceled.
     */
    public boolean isFinishedState() {
        return WorkflowTokenHelper.isStateFinished(globalState);
    }

    /**
     * True while the run waits for a user interaction, a timer or a trigger.
     */
    public boolean isWaiting() {
        // Prefix match: both "waiting" and "waiting-signal" count.
        return globalState != null && globalState.startsWith(STATE_WAITING);
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getExceptionElementName() {
        return exceptionElementName;
    }

    public void setExceptionElementName(String exceptionElementName) {
        this.exceptionElementName = exceptionElementName;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public boolean isFailFromException() {
        return failFromException;
    }

    public void setFailFromException(boolean failFromException) {
        this.failFromException = failFromException;
    }

    public boolean isInDefaultErrorHandler() {
        return inDefaultErrorHandler;
    }

    public void setInDefaultErrorHandler(boolean inDefaultErrorHandler) {
        this.inDefaultErrorHandler = inDefaultErrorHandler;
    }

    // ---- dates, title, credentials

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Marks the token as seen now.
     */
    public void refreshUpdatedTime() {
        updatedTime = new Date();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The name of a run is its title.
     */
    public String getName() {
        return title;
    }

    /**
     * The title followed by the id, for messages.
     */
    public String getDisplayTitle() {
        // For title "Deploy" and id "42" this gives 'Deploy' (42); a null title prints as 'null'.
        return "'" + title + "' (" + getId() + ")";
    }

    public String getRunningUserName() {
        return runningUserName;
    }

    public void setRunningUserName(String runningUserName) {
        this.runningUserName = runningUserName;
    }

    public String getRunningPassword() {
        return runningPassword;
    }

    public void setRunningPassword(String runningPassword) {
        this.runningPassword = runningPassword;
    }

    public String getRunningInstanceId() {
        return runningInstanceId;
    }

    public void setRunningInstanceId(String runningInstanceId) {
        this.runningInstanceId = runningInstanceId;
    }

    // ---- content (attribute stacks)

    public WorkflowTokenContent getWorkflowTokenContent() {
        // Loaded once and cached. A load failure is rethrown unchecked, so callers of the stack
        // methods can get an IllegalStateException.
        if (workflowTokenContent == null && getId() != null && getVSOFactory() != null) {
            try {
                workflowTokenContent = getVSOFactory().getWorkflowTokenContent(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the content of run '" + getId() + "'", e);
            }
        }
        // With no id or no factory, the token gets a new empty content that is only held here. Its
        // stack id is null, and its token id may be null.
        if (workflowTokenContent == null) {
            workflowTokenContent = new WorkflowTokenContent(null);
            workflowTokenContent.setWorkflowTokenId(getId());
        }
        return workflowTokenContent;
    }

    public void setWorkflowTokenContent(WorkflowTokenContent workflowTokenContent) {
        this.workflowTokenContent = workflowTokenContent;
    }

    @Override
    public IDunesObjectContent getDunesObjectContent() {
        return getWorkflowTokenContent();
    }

    public List<WorkflowTokenAttributeStack> getAttributeStacks() {
        return getWorkflowTokenContent().getAttributeStacks();
    }

    public Collection<WorkflowTokenAttribute> getCurrentAttributeStack() {
        return getWorkflowTokenContent().getCurrentAttributeStack();
    }

    public void pushAttributesInStack(Collection<WorkflowTokenAttribute> attributes) {
        getWorkflowTokenContent().pushAttributesInStack(attributes);
    }

    public Collection<WorkflowTokenAttribute> popAttributesFromStack() {
        return getWorkflowTokenContent().popAttributesFromStack();
    }

    /**
     * The runs started by this one (nested asynchronous runs).
     */
    public Collection<WorkflowToken> getChildWorkflowTokens() throws RemoteException, DunesServerException {
        // A token that is not stored, or has no factory, has no child runs.
        if (getVSOFactory() == null || getId() == null) {
            return new ArrayList<WorkflowToken>();
        }
        return getVSOFactory().getWorkflowTokensForParentWorkflowTokenId(getId());
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Dropping the cache makes the next content access load it again from the factory.
        workflowTokenContent = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // The parent is the root workflow at the bottom of the stack, not the nested workflow
        // being run.
        String workflowId = getWorkflowId();
        if (workflowId != null) {
            return new ModelObjectHandle("Workflow", workflowId);
        }
        return super.getParentObjectHandle();
    }
}
