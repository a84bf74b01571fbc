package ch.dunes.model.workflow;

import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A user interaction: a run waits until a user (of an LDAP group, when one is set) answers values. State 0 is waiting, 1 answered; other values are finished ones.
 */
public class WorkflowInput extends DunesObject implements IDunesObjectContentHolder {

    private static final long serialVersionUID = 1L;

    private String workflowTokenId;
    private String name;
    private String workflowItemName;
    private String ldapGroupName;
    private Date creationDate;
    private int state;
    private String description;
    private String runningInstanceId;
    private Long version;
    private String workflowId;

    public WorkflowInput() {
        super();
    }

    public WorkflowInput(String id) {
        super(id);
    }

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    public void setWorkflowTokenId(String workflowTokenId) {
        this.workflowTokenId = workflowTokenId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkflowItemName() {
        return workflowItemName;
    }

    public void setWorkflowItemName(String workflowItemName) {
        this.workflowItemName = workflowItemName;
    }

    public String getLdapGroupName() {
        return ldapGroupName;
    }

    public void setLdapGroupName(String ldapGroupName) {
        this.ldapGroupName = ldapGroupName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRunningInstanceId() {
        return runningInstanceId;
    }

    public void setRunningInstanceId(String runningInstanceId) {
        this.runningInstanceId = runningInstanceId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }


    /**
     * getStateAsString reports every value other than these two as "finished".
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_ANSWERED = 1;

    private transient WorkflowInputContent workflowInputContent;
    /**
     * Transient: after deserialization getAttributes falls back to the attributes in the content.
     */
    private transient Collection<WorkflowTokenAttribute> answeredAttributes;

    public String getStateAsString() {
        switch (state) {
            case STATE_WAITING:
                return "waiting";
            case STATE_ANSWERED:
                return "answered";
            default:
                return "finished";
        }
    }

    public WorkflowInputContent getWorkflowInputContent() {
        // The content is fetched only with an id and a factory. Factory failures are wrapped in
        // IllegalStateException.
        if (workflowInputContent == null && getId() != null && getVSOFactory() != null) {
            try {
                workflowInputContent = getVSOFactory().getWorkflowInputContent(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the content of user interaction '" + getId() + "'", e);
            }
        }
        // When nothing was fetched, an empty content bound to this input's id is created and kept.
        // This getter therefore never returns null, and a later setAttributes writes into this
        // same object.
        if (workflowInputContent == null) {
            workflowInputContent = new WorkflowInputContent(null);
            workflowInputContent.setWorkflowInputId(getId());
        }
        return workflowInputContent;
    }

    public void setWorkflowInputContent(WorkflowInputContent content) {
        this.workflowInputContent = content;
    }

    @Override
    public IDunesObjectContent getDunesObjectContent() {
        return getWorkflowInputContent();
    }

    /**
     * The answered values once set, else the attributes stored in the content.
     */
    public Collection<WorkflowTokenAttribute> getAttributes() {
        // Answered values win even when the collection is empty; only null falls back to the
        // content.
        if (answeredAttributes != null) {
            return answeredAttributes;
        }
        return getWorkflowInputContent().getAttributes();
    }

    /**
     * Sets the answered values; they are also written into the content.
     */
    public void setAttributes(Collection<WorkflowTokenAttribute> attributes) {
        this.answeredAttributes = attributes;
        WorkflowInputContent content = getWorkflowInputContent();
        // A null answer clears answeredAttributes and becomes an empty list in the content, so
        // getAttributes then returns that empty list.
        content.setAttributes(attributes);
        // Rewrites the XML right away from the current parameters and the answer, so the encrypted
        // content matches the answer.
        content.storeXml();
    }

    public Collection<ScriptModuleParameter> getParameters() {
        return getWorkflowInputContent().getParameters();
    }

    public ParameterPresentation getPresentation() {
        return getWorkflowInputContent().getPresentation();
    }

    /**
     * Who may answer, as shown to users: the LDAP group when one is set.
     */
    public List<String> getWorkItemFormattedAssignees() {
        List<String> assignees = new ArrayList<String>();
        // An empty group name gives an empty list, not a list holding "".
        if (ldapGroupName != null && ldapGroupName.length() > 0) {
            assignees.add(ldapGroupName);
        }
        return assignees;
    }

    public WorkflowToken getWorkflowToken() {
        // The run is fetched on every call and not cached.
        if (workflowTokenId == null || getVSOFactory() == null) {
            return null;
        }
        try {
            return getVSOFactory().getWorkflowTokenForId(workflowTokenId);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the run of user interaction '" + getId() + "'", e);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Both caches are cleared together, so the next read goes back to the factory and answers
        // set since the last store are dropped.
        workflowInputContent = null;
        answeredAttributes = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        if (workflowTokenId != null) {
            return new ModelObjectHandle("WorkflowToken", workflowTokenId);
        }
        return super.getParentObjectHandle();
    }

}
