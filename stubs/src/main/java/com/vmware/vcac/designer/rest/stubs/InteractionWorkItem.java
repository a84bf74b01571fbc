// Stand-in for the designer service's user-interaction work item data class.
package com.vmware.vcac.designer.rest.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work item asking the assignees to answer a waiting workflow.
 */
public class InteractionWorkItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String workflowId;
    private String workflowExecutionId;
    private String requestedBy;
    private final List<String> assignees = new ArrayList<String>();

    public InteractionWorkItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getWorkflowExecutionId() {
        return workflowExecutionId;
    }

    public void setWorkflowExecutionId(String workflowExecutionId) {
        this.workflowExecutionId = workflowExecutionId;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public List<String> getAssignees() {
        return assignees;
    }
}
