package ch.dunes.workflow.engine.mbean.logging;

import java.io.Serializable;

/**
 * An event of a workflow run for the event log: the run (URI), the item, the workflow, the user
 * and tenant, and the descriptions.
 */
public class WorkflowLogMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tokenUri;
    private final String itemName;
    private final String workflowId;
    private final String userName;
    private final String tenantId;
    /**
     * The descriptions stay null until set. Null means WorkflowLogHandler uses its fallbacks: the
     * action default, then the short text for the long one.
     */
    private String shortDescription;
    private String longDescription;

    /**
     * The run, item, workflow, user and tenant are fixed here. Only the descriptions can change
     * afterwards.
     */
    public WorkflowLogMessage(String tokenUri, String itemName, String workflowId, String userName, String tenantId) {
        this.tokenUri = tokenUri;
        this.itemName = itemName;
        this.workflowId = workflowId;
        this.userName = userName;
        this.tenantId = tenantId;
    }

    public String getTokenUri() {
        return tokenUri;
    }

    public String getItemName() {
        return itemName;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }
}
