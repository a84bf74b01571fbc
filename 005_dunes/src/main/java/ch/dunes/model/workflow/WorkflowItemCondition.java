package ch.dunes.model.workflow;

/**
 * A condition: its script returns a boolean, which follows the yes or the no item.
 */
public class WorkflowItemCondition extends WorkflowItemRunnable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getItemType() {
        return "condition";
    }
}
