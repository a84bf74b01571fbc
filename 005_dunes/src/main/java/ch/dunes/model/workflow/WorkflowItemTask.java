package ch.dunes.model.workflow;

/**
 * A scripted task.
 */
public class WorkflowItemTask extends WorkflowItemRunnable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getItemType() {
        // Same runnable base as a switch; only this type name differs.
        return "task";
    }
}
