package ch.dunes.model.webcontrol;

import java.io.Serializable;

/**
 * A run as sent to web clients: its state, dates (as text) and attribute stacks (XML).
 */
public class WorkflowTokenData implements Serializable {

    /**
     * Kept fixed so that instances serialized before a compatible change can still be
     * deserialized.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String workflowId;
    private String currentItemName;
    private String currentItemState;
    /**
     * The states are plain strings. This class neither checks nor restricts their values.
     */
    private String globalState;
    /**
     * The dates are already text, in whatever format the code that fills them chose. Nothing here
     * parses them.
     */
    private String startDate;
    private String endDate;
    private String xmlContent;

    public WorkflowTokenData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getCurrentItemName() {
        return currentItemName;
    }

    public void setCurrentItemName(String currentItemName) {
        this.currentItemName = currentItemName;
    }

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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

}
