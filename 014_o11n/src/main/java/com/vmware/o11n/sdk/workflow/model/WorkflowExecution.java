package com.vmware.o11n.sdk.workflow.model;

import com.vmware.o11n.sdk.common.Parameter;

import java.util.Date;
import java.util.Deque;
import java.util.List;

/**
 * One run of a workflow: its state, dates, user, parameters and, in detail, its execution stack.
 */
public class WorkflowExecution {

    private String id;
    private String name;
    private String workflowId;
    /**
     * state and businessState are free strings; this class checks no values.
     */
    private String state;
    private String businessState;
    private String startedBy;
    /**
     * Dates are kept by reference, not copied, and stay null until set.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Holds the exception as text, not as a Throwable.
     */
    private String contentException;
    private String currentItemDisplayName;
    /**
     * Both parameter lists start null, unlike those of Workflow, so check before iterating.
     */
    private List<Parameter> inputParameters;
    private List<Parameter> outputParameters;
    /**
     * Null unless set; holds one WorkflowExecutionStackItem per level, in the order of the Deque
     * that was set.
     */
    private Deque<WorkflowExecutionStackItem> executionStack;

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

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public String getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(String startedBy) {
        this.startedBy = startedBy;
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

    public String getContentException() {
        return contentException;
    }

    public void setContentException(String contentException) {
        this.contentException = contentException;
    }

    public String getCurrentItemDisplayName() {
        return currentItemDisplayName;
    }

    public void setCurrentItemDisplayName(String currentItemDisplayName) {
        this.currentItemDisplayName = currentItemDisplayName;
    }

    public List<Parameter> getInputParameters() {
        return inputParameters;
    }

    public void setInputParameters(List<Parameter> inputParameters) {
        this.inputParameters = inputParameters;
    }

    public List<Parameter> getOutputParameters() {
        return outputParameters;
    }

    public void setOutputParameters(List<Parameter> outputParameters) {
        this.outputParameters = outputParameters;
    }

    public Deque<WorkflowExecutionStackItem> getExecutionStack() {
        return executionStack;
    }

    public void setExecutionStack(Deque<WorkflowExecutionStackItem> executionStack) {
        this.executionStack = executionStack;
    }
}
