package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandler;

/**
 * Applies the business status of an item to the run when the item starts.
 */
public final class BusinessStateHelper {

    private BusinessStateHelper() {
    }

    /**
     * Sets the business status of the item on the token; returns the new status, or null when the
     * item has none or the run already has it.
     */
    public static String performBusinessStateChangeOperations(WorkflowHandler handler, WorkflowToken token, WorkflowItem item) {
        if (item == null) {
            return null;
        }
        String status = item.getBusinessStatus();
        // An empty status counts as none. A status equal to the run's current one also gives null,
        // so repeating it is not reported as a change.
        if (status == null || status.length() == 0 || status.equals(token.getBusinessState())) {
            return null;
        }
        token.setBusinessState(status);
        return status;
    }
}
