/*
 * Represents one workflow run for XML binding: state, dates, who started it, business state,
 * current item, error text, parameters and execution stack. The nested WorkflowExecutionState enum
 * maps each state to its lowercase or hyphenated XML text and is also used by ExecutionState in
 * this package. The converting constructor copies the scalar fields from an SDK WorkflowExecution
 * and delegates state and parameter conversion to helper utilities; it does not touch the
 * execution stack, which is set only through setExecutionStack. JAXB uses the no-arg constructor
 * and reads and writes the fields directly.
 */
package com.vmware.o11n.web.workflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.common.model.WsParameter;
import com.vmware.o11n.web.common.model.WsParameterUtils;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;

import java.util.Date;
import java.util.Deque;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Not all properties are filled.
 * 
 * @see com.vmware.o11n.sdk.workflow.model.WorkflowExecution
 */
@XmlType(name = "workflowExecution")
@XmlRootElement(name = "workflow-execution")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsWorkflowExecution extends Linkable {

    /**
     * Each constant stores the same text as its XmlEnumValue, so toString and fromValue agree with
     * the XML form.
     */
    @XmlEnum
    public enum WorkflowExecutionState {

        @XmlEnumValue("canceled")
        CANCELED("canceled"),

        @XmlEnumValue("completed")
        COMPLETED("completed"),

        @XmlEnumValue("running")
        RUNNING("running"),

        @XmlEnumValue("suspended")
        SUSPENDED("suspended"),

        @XmlEnumValue("waiting")
        WAITING("waiting"),

        @XmlEnumValue("waiting-signal")
        STATE_WAITING_ON_SIGNAL("waiting-signal"),
        
        @XmlEnumValue("failed")
        FAILED("failed"),

        @XmlEnumValue("initializing")
        INITIALIZING("initializing");

        /**
         * Set once per constant by the constructor and used both for lookup and as the string
         * form.
         */
        private String value;


        private WorkflowExecutionState(String value) {
            this.value = value;
        }

        /**
         * Linear, case-sensitive search over all eight constants: fromValue("waiting-signal")
         * returns STATE_WAITING_ON_SIGNAL, while "STATE_WAITING_ON_SIGNAL", unknown text or null
         * matches nothing and throws IllegalArgumentException with v as the message.
         */
        public static WorkflowExecutionState fromValue(String v) {
            for (WorkflowExecutionState c : WorkflowExecutionState.values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }


        /**
         * Returns the XML text instead of the constant name, so string concatenation shows
         * waiting-signal, not STATE_WAITING_ON_SIGNAL.
         */
        @Override
        public String toString() {
            return value;
        }
    }


    @XmlElement(name = "id")
    private String id;

    @XmlElement(name = "state")
    private WorkflowExecutionState state;

    /**
     * With nillable false, a null list leaves the input-parameters wrapper out of the XML entirely
     * instead of writing a nil element.
     */
    @XmlElementWrapper(name = "input-parameters", required = false, nillable = false)
    @XmlElement(name = "parameter")
    @JsonProperty("inputParameters")
    private List<WsParameter> inputParameters;

    @XmlElementWrapper(name = "output-parameters")
    @XmlElement(name = "parameter")
    @JsonProperty("outputParameters")
    private List<WsParameter> outputParameters;

    /**
     * Start and end dates are bound by JAXB in its standard date-time form.
     */
    @XmlElement(name = "start-date")
    private Date startDate;

    @XmlElement(name = "end-date")
    private Date endDate;

    /**
     * This and the following free-text fields pass through UnsafeCharacterTrimmer when converted
     * to or from XML.
     */
    @XmlElement(name = "business-state")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String businessState;

    @XmlElement(name = "started-by")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String startedBy;

    @XmlElement(name = "name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String name;

    @XmlElement(name = "content-exception")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String contentException;
    
    @XmlElement(name = "current-item-display-name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String currentItemDisplayName;
    
    /**
     * Each stack item becomes a workflow-item element inside execution-stack, written in the
     * deque's iteration order from first to last. The converting constructor leaves this field
     * null.
     */
    @XmlElementWrapper(name = "execution-stack")
    @XmlElement(name = "workflow-item")
    private Deque<WsWorkflowExecutionStackItem> executionStack;
    

    public WsWorkflowExecution() {
        super();
    }


    /**
     * Constructor which constructs an object of this class from a workflow execution.
     */
    public WsWorkflowExecution(final WorkflowExecution workflowExecution) {
        this.setId(workflowExecution.getId());
        this.setBusinessState(workflowExecution.getBusinessState());
        this.setStartDate(workflowExecution.getStartDate());
        this.setEndDate(workflowExecution.getEndDate());
        this.setStartedBy(workflowExecution.getStartedBy());
        // The SDK state is converted by WorkflowControllerUtils.computeWorkflowExecutionState, not
        // by this enum's fromValue.
        this.setState(WorkflowControllerUtils.computeWorkflowExecutionState(workflowExecution.getState()));
        this.setName(workflowExecution.getName());
        this.setCurrentItemDisplayName(workflowExecution.getCurrentItemDisplayName());

        this.setContentException(workflowExecution.getContentException());
        // Both parameter lists come from WsParameterUtils and are stored exactly as returned;
        // whether each returned value is null or a list decides whether its wrapper element
        // appears.
        this.setInputParameters(WsParameterUtils.toWsParameters(workflowExecution.getInputParameters()));
        this.setOutputParameters(WsParameterUtils.toWsParameters(workflowExecution.getOutputParameters()));
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getStartedBy() {
        return startedBy;
    }


    public void setStartedBy(String startedBy) {
        this.startedBy = startedBy;
    }


    public String getBusinessState() {
        return businessState;
    }


    public void setBusinessState(String aBusinessState) {
        this.businessState = aBusinessState;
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


    public WorkflowExecutionState getState() {
        return this.state;
    }


    public void setState(WorkflowExecutionState aState) {
        this.state = aState;
    }


    public List<WsParameter> getInputParameters() {
        return inputParameters;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setInputParameters(List<WsParameter> inputParameters) {
        this.inputParameters = inputParameters;
    }


    public List<WsParameter> getOutputParameters() {
        return outputParameters;
    }


    public void setOutputParameters(List<WsParameter> outputParameters) {
        this.outputParameters = outputParameters;
    }


    public String getContentException() {
        return contentException;
    }


    public void setContentException(String contentException) {
        this.contentException = contentException;
    }


    public Deque<WsWorkflowExecutionStackItem> getExecutionStack() {
        return executionStack;
    }


    /**
     * The only place in this class where the execution stack gets populated; the deque passed in
     * is stored as is.
     */
    public void setExecutionStack(Deque<WsWorkflowExecutionStackItem> executionStack) {
        this.executionStack = executionStack;
    }


    public String getCurrentItemDisplayName() {
        return currentItemDisplayName;
    }


    public void setCurrentItemDisplayName(String currentItemDisplayName) {
        this.currentItemDisplayName = currentItemDisplayName;
    }

}
