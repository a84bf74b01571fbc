package ch.dunes.model.debugger;

import java.io.Serializable;

/**
 * Where a debugged run is stopped (run, workflow, item, script line) and how the user asked it to go on (resume, step into, over or return).
 */
public class DebugLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String workflowTokenId;
    private String workflowId;
    private String elementName;
    private int lineNumber;
    private boolean suspended;
    /**
     * The step flags are independent; nothing here prevents several of them from being true at
     * once.
     */
    private boolean stepInto;
    private boolean stepOver;
    private boolean stepReturn;

    public DebugLocation() {
    }

    /**
     * This constructor leaves lineNumber at 0 and every flag false.
     */
    public DebugLocation(String id, String workflowTokenId, String workflowId, String elementName) {
        this.id = id;
        this.workflowTokenId = workflowTokenId;
        this.workflowId = workflowId;
        this.elementName = elementName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    public void setWorkflowTokenId(String workflowTokenId) {
        this.workflowTokenId = workflowTokenId;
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

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isStepInto() {
        return stepInto;
    }

    public void setStepInto(boolean stepInto) {
        this.stepInto = stepInto;
    }

    public boolean isStepOver() {
        return stepOver;
    }

    public void setStepOver(boolean stepOver) {
        this.stepOver = stepOver;
    }

    public boolean isStepReturn() {
        return stepReturn;
    }

    public void setStepReturn(boolean stepReturn) {
        this.stepReturn = stepReturn;
    }

    /**
     * The get-prefixed accessors return the same fields as the is-prefixed ones, so both pairs
     * must change together.
     */
    public boolean getSuspended() {
        return suspended;
    }

    public boolean getStepInto() {
        return stepInto;
    }

    public boolean getStepOver() {
        return stepOver;
    }

    public boolean getStepReturn() {
        return stepReturn;
    }

    /**
     * Clears the step requests (plain resume).
     */
    public void clearSteps() {
        // Suspended is left as it is; only the step requests are cleared.
        stepInto = false;
        stepOver = false;
        stepReturn = false;
    }

}
