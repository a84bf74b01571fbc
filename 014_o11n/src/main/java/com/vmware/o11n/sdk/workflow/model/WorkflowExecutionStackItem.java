package com.vmware.o11n.sdk.workflow.model;

/**
 * One level of the call stack of a workflow execution: the item being run and the execution it belongs to.
 */
public class WorkflowExecutionStackItem {

    private final String itemName;
    private final String itemDisplayName;
    /**
     * All fields are final and set once in the constructor, so an item can be shared between
     * stacks without copying.
     */
    private final String workflowExecutionId;

    public WorkflowExecutionStackItem(String itemName, String itemDisplayName, String workflowExecutionId) {
        this.itemName = itemName;
        this.itemDisplayName = itemDisplayName;
        this.workflowExecutionId = workflowExecutionId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDisplayName() {
        return itemDisplayName;
    }

    public String getWorkflowExecutionId() {
        return workflowExecutionId;
    }
}
