package ch.dunes.model.workflow;

import ch.dunes.model.dunes.DunesObject;
import java.util.Collection;

/**
 * A workflow run started by an item of another run (multiple-workflows item), possibly on a remote server; it links the parent run to the child run.
 */
public class SubWorkflowToken extends DunesObject {

    private static final long serialVersionUID = 1L;

    private String workflowId;
    private String workflowTokenId;
    private String parentWorkflowTokenId;
    private String itemName;
    private String serverUri;
    private String globalState;
    private String runningUserName;
    private String runningPassword;

    public SubWorkflowToken() {
        super();
    }

    public SubWorkflowToken(String id) {
        super(id);
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    public void setWorkflowTokenId(String workflowTokenId) {
        this.workflowTokenId = workflowTokenId;
    }

    public String getParentWorkflowTokenId() {
        return parentWorkflowTokenId;
    }

    public void setParentWorkflowTokenId(String parentWorkflowTokenId) {
        this.parentWorkflowTokenId = parentWorkflowTokenId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    public String getGlobalState() {
        return globalState;
    }

    public void setGlobalState(String globalState) {
        this.globalState = globalState;
    }

    public String getRunningUserName() {
        return runningUserName;
    }

    public void setRunningUserName(String runningUserName) {
        this.runningUserName = runningUserName;
    }

    public String getRunningPassword() {
        return runningPassword;
    }

    public void setRunningPassword(String runningPassword) {
        this.runningPassword = runningPassword;
    }


    /**
     * Transient, so after deserialization the content is read again through the factory on first
     * access.
     */
    private transient SubWorkflowTokenContent subWorkflowTokenContent;

    /**
     * True when the child run is on another server.
     */
    public boolean isRemote() {
        // A blank or whitespace-only URI counts as local.
        return serverUri != null && serverUri.trim().length() > 0;
    }

    public boolean isFinishedState() {
        return WorkflowTokenHelper.isStateFinished(globalState);
    }

    public SubWorkflowTokenContent getSubWorkflowTokenContent() {
        // The read happens at most once per instance. The loaded content is kept until invalidate
        // or the setter replaces it. A read failure is rethrown as IllegalStateException.
        if (subWorkflowTokenContent == null && getId() != null && getVSOFactory() != null) {
            try {
                subWorkflowTokenContent = getVSOFactory().getSubWorkflowTokenContent(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the content of sub-run '" + getId() + "'", e);
            }
        }
        // When nothing could be read (no id, no factory, or a null result), an empty content
        // linked to this id is created and kept. Later calls do not retry the read until
        // invalidate.
        if (subWorkflowTokenContent == null) {
            subWorkflowTokenContent = new SubWorkflowTokenContent(null);
            subWorkflowTokenContent.setSubWorkflowTokenId(getId());
        }
        return subWorkflowTokenContent;
    }

    public void setSubWorkflowTokenContent(SubWorkflowTokenContent content) {
        this.subWorkflowTokenContent = content;
    }

    /**
     * The attributes of the top level of the content stacks.
     */
    public Collection<WorkflowTokenAttribute> getCurrentAttributeStack() {
        // Never a null content here, since getSubWorkflowTokenContent always returns an object.
        return getSubWorkflowTokenContent().getCurrentAttributeStack();
    }

    /**
     * The run that started this one.
     */
    public WorkflowToken getParentWorkflowToken() {
        // No parent id or no factory gives null instead of a failure. The parent is not cached and
        // is read on every call.
        if (parentWorkflowTokenId == null || getVSOFactory() == null) {
            return null;
        }
        try {
            return getVSOFactory().getWorkflowTokenForId(parentWorkflowTokenId);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the parent run '" + parentWorkflowTokenId + "'", e);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Dropping the cached content makes the next getSubWorkflowTokenContent read it again.
        subWorkflowTokenContent = null;
    }

}
