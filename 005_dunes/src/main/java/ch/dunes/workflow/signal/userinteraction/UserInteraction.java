package ch.dunes.workflow.signal.userinteraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user interaction a run waits for: the run, its workflow, the stored interaction, when it times
 * out (null for never) and who may answer it.
 */
public class UserInteraction implements Serializable {

    /**
     * Changing this makes interactions serialized with the earlier value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String workflowId;
    private final String workflowTokenId;
    private final String workflowInputId;
    private final Date timeoutDate;
    private final List<String> workItemFormattedAssignees;

    public UserInteraction(String workflowId, String workflowTokenId, String workflowInputId, Date timeoutDate,
            List<String> workItemFormattedAssignees) {
        this.workflowId = workflowId;
        this.workflowTokenId = workflowTokenId;
        this.workflowInputId = workflowInputId;
        this.timeoutDate = timeoutDate;
        // A null list becomes an empty one, so the getter never returns null. A given list is kept
        // as is, not copied, so later changes to it show here.
        this.workItemFormattedAssignees = workItemFormattedAssignees != null ? workItemFormattedAssignees
                : new ArrayList<String>();
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    public String getWorkflowInputId() {
        return workflowInputId;
    }

    /**
     * The Date is returned as is, so a caller who changes it also changes this interaction's
     * timeout.
     */
    public Date getTimeoutDate() {
        return timeoutDate;
    }

    public List<String> getWorkItemFormattedAssignees() {
        return workItemFormattedAssignees;
    }
}
