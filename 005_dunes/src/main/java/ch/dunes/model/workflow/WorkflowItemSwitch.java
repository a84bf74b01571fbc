package ch.dunes.model.workflow;

/**
 * A switch: its script returns the name of the transition to follow.
 */
public class WorkflowItemSwitch extends WorkflowItemRunnable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getItemType() {
        // The type name written for this item; a switch differs from a task only here.
        return "switch";
    }
}
