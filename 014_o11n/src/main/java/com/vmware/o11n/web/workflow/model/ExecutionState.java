/*
 * Wraps a single workflow-execution state so it can be marshalled as its own state root element,
 * reusing the state enum defined in WsWorkflowExecution.
 */
package com.vmware.o11n.web.workflow.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "state")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExecutionState {

    /**
     * XmlValue makes the enum's XML text, such as running, the element's whole content.
     */
    @XmlValue
    private WsWorkflowExecution.WorkflowExecutionState state;


    public WsWorkflowExecution.WorkflowExecutionState getState() {
        return state;
    }

    public void setState(WsWorkflowExecution.WorkflowExecutionState state) {
        this.state = state;
    }

}
