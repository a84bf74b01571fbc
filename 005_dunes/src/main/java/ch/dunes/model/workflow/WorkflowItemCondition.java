package ch.dunes.model.workflow;

/**
 * A condition: its script returns a boolean; true follows the out item, false the alternative
 * out item.
 */
public class WorkflowItemCondition extends WorkflowItemRunnable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getItemType() {
        // Must match the "condition" key in newItemOfType.
        return "condition";
    }
}
