package com.vmware.o11n.sdk.task;

import com.vmware.o11n.sdk.common.Parameter;

import java.util.Date;
import java.util.List;

/**
 * A scheduled task as the SDK shows it: the workflow it runs, when and how often, its inputs and state.
 */
public class Task {

    private String id;
    private String name;
    private String description;
    private String user;
    private String workflowId;
    private String workflowName;
    /**
     * Dates are stored by reference, so changing the Date object after setting it also changes the
     * task.
     */
    private Date startDate;
    private Date endDate;
    private String recurrencePattern;
    /**
     * Pattern and cycle are kept as strings exactly as set; this class does not check them.
     */
    private String recurrenceCycle;
    /**
     * startMode and state are bare integers; this class defines no values for them and checks
     * none.
     */
    private int startMode;
    private int state;
    /**
     * Both flags are false until set, so a task whose flags were never set reads as neither
     * editable nor executable.
     */
    private boolean canEdit;
    private boolean canExecute;
    /**
     * Unlike the list fields of Workflow, this starts null, so callers must check before
     * iterating.
     */
    private List<Parameter> inputParameters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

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

    public int getStartMode() {
        return startMode;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanExecute() {
        return canExecute;
    }

    public void setCanExecute(boolean canExecute) {
        this.canExecute = canExecute;
    }

    public List<Parameter> getInputParameters() {
        return inputParameters;
    }

    public void setInputParameters(List<Parameter> inputParameters) {
        this.inputParameters = inputParameters;
    }
}
