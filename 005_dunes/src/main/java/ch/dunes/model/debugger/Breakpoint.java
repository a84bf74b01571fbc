package ch.dunes.model.debugger;

import java.io.Serializable;

/**
 * A breakpoint set by a user session on an item of a workflow (and a script line of it, 0 for the item itself).
 */
public class Breakpoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String sessionId;
    private String workflowId;
    private String elementName;
    private int lineNumber;
    private boolean active;

    /**
     * This constructor leaves all fields null or 0, and the breakpoint inactive.
     */
    public Breakpoint() {
    }

    public Breakpoint(String id, String sessionId, String workflowId, String elementName, int lineNumber) {
        this.id = id;
        this.sessionId = sessionId;
        this.workflowId = workflowId;
        this.elementName = elementName;
        this.lineNumber = lineNumber;
        // A breakpoint created with its values starts active.
        this.active = true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
