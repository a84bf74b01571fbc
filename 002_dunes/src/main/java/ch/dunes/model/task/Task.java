package ch.dunes.model.task;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A scheduled run of a workflow: when it runs (execution date, recurrence), as whom, with which
 * input parameters, and its state.
 */
public class Task extends DunesObject {

    private static final long serialVersionUID = 1L;

    /**
     * Negative states are ends without success, and isFinishedState counts them as done. Suspended
     * is not a finished state.
     */
    public static final int STATE_CANCELED = -2;

    public static final int STATE_ERROR = -1;

    public static final int STATE_PENDING = 1;

    public static final int STATE_RUNNING = 2;

    public static final int STATE_FINISHED = 3;

    public static final int STATE_SUSPENDED = 4;

    public static final String CYCLE_ONE_TIME = "one-time";

    private String workflowId;

    private String name;

    private String description;

    private String xmlParameters;

    /**
     * A new task starts as pending.
     */
    private int state = STATE_PENDING;

    private Date executionDate;

    private String recurrencePattern;

    private String recurrenceCycle;

    private Date recurrenceEndDate;

    private Date lastExecutionDate;

    private String runningUserName;

    private String runningPassword;

    private int restartMode;

    private String runningInstanceId;

    /**
     * Null until set.
     */
    private Long version;

    /**
     * Transient. After deserialization it is read again through workflowId.
     */
    private transient Workflow workflow;

    /**
     * Transient and parsed from xmlParameters on demand, so xmlParameters is the form that is
     * kept.
     */
    private transient List<WorkflowTokenAttributeStack> parameterStacks;

    public Task() {
        super();
    }

    public Task(String id) {
        super(id);
    }

    /**
     * Registers with the factory at once. A duplicate registration becomes an unchecked exception.
     */
    public Task(IVSOFactory factory, String id) {
        super(id);
        try {
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
        // Drops the cached workflow when the id no longer matches, so getWorkflow fetches the
        // right one. A null id also drops it.
        if (workflow != null && !workflow.getId().equals(workflowId)) {
            workflow = null;
        }
    }

    /**
     * The workflow the task runs, read through the factory the first time.
     */
    public Workflow getWorkflow() {
        // Without a factory this returns only what was set, possibly null. A failed read is not
        // cached, so the next call tries again.
        if (workflow == null && workflowId != null && getVSOFactory() != null) {
            try {
                workflow = getVSOFactory().getWorkflowForId(workflowId);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to get workflow " + workflowId + " of task " + getId(), e);
            }
        }
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
        // Keeps the id in step with the object. A null workflow clears both.
        this.workflowId = workflow == null ? null : workflow.getId();
    }

    /**
     * The runs of the workflow started by this task.
     */
    public Collection<WorkflowToken> getWorkflowTokens() {
        // Without a factory this gives an empty list instead of failing.
        if (getVSOFactory() == null) {
            return new ArrayList<WorkflowToken>();
        }
        try {
            return getVSOFactory().getWorkflowTokens(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to get the runs of task " + getId(), e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getXmlParameters() {
        return xmlParameters;
    }

    public void setXmlParameters(String xmlParameters) {
        this.xmlParameters = xmlParameters;
        // Drops the parsed stacks, so the next read parses the new XML.
        this.parameterStacks = null;
    }

    /**
     * The input parameters of the run: the attributes of the parameter stacks. Changes to the
     * returned attributes are written back by storeParameters.
     */
    public List<WorkflowTokenAttribute> getParameters() {
        // Attributes follow the order of the stacks, then their order within each stack. The list
        // itself is new on each call.
        List<WorkflowTokenAttribute> list = new ArrayList<WorkflowTokenAttribute>();
        for (WorkflowTokenAttributeStack stack : getParameterStacks()) {
            list.addAll(stack.getWorkflowAttributes());
        }
        return list;
    }

    public void setParameters(Collection<WorkflowTokenAttribute> attributes) {
        List<WorkflowTokenAttributeStack> stacks = new ArrayList<WorkflowTokenAttributeStack>();
        // Replaces every stack with a single stack, and copies the given collection.
        stacks.add(new WorkflowTokenAttributeStack(new ArrayList<WorkflowTokenAttribute>(attributes)));
        this.parameterStacks = stacks;
        // Writes the XML now, so xmlParameters matches at once.
        storeParameters();
    }

    /**
     * The stacks of input attributes, read from the parameters XML the first time.
     */
    public List<WorkflowTokenAttributeStack> getParameterStacks() {
        if (parameterStacks == null) {
            parameterStacks = WorkflowTokenAttributeStack.fromXml(xmlParameters);
        }
        return parameterStacks;
    }

    /**
     * Writes the current parameter stacks into the parameters XML.
     */
    public void storeParameters() {
        // Does nothing while the stacks have never been read or set. This way an untouched XML is
        // not rewritten.
        if (parameterStacks != null) {
            this.xmlParameters = WorkflowTokenAttributeStack.toXml(parameterStacks);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * True when the task will not run any more: finished, failed or canceled.
     */
    public boolean isFinishedState() {
        return state == STATE_FINISHED || state == STATE_ERROR || state == STATE_CANCELED;
    }

    /**
     * True when the task runs more than once.
     */
    public boolean isTaskRecurrent() {
        // Both a cycle other than one-time and a non-empty pattern are needed. A cycle without a
        // pattern counts as not recurrent.
        return recurrenceCycle != null && recurrenceCycle.length() > 0 && !CYCLE_ONE_TIME.equals(recurrenceCycle)
                && recurrencePattern != null && recurrencePattern.length() > 0;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public String getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(String recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public String getRecurrenceCycle() {
        return recurrenceCycle;
    }

    public void setRecurrenceCycle(String recurrenceCycle) {
        this.recurrenceCycle = recurrenceCycle;
    }

    public Date getRecurrenceEndDate() {
        return recurrenceEndDate;
    }

    public void setRecurrenceEndDate(Date recurrenceEndDate) {
        this.recurrenceEndDate = recurrenceEndDate;
    }

    public Date getLastExecutionDate() {
        return lastExecutionDate;
    }

    public void setLastExecutionDate(Date lastExecutionDate) {
        this.lastExecutionDate = lastExecutionDate;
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

    /**
     * 1 when a run missed while the server was down is started at restart, 0 when it is skipped.
     */
    public int getRestartMode() {
        return restartMode;
    }

    public void setRestartMode(int restartMode) {
        this.restartMode = restartMode;
    }

    public String getRunningInstanceId() {
        return runningInstanceId;
    }

    public void setRunningInstanceId(String runningInstanceId) {
        this.runningInstanceId = runningInstanceId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    public void invalidate() {
        // Also drops the cached workflow, so it is read again afterwards.
        super.invalidate();
        workflow = null;
    }
}
