package ch.dunes.workflow.engine.mbean.runner;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

/**
 * Runs the items of one type. {@link #execute} runs an item; an item that waits or calls another
 * workflow is continued by {@link #resume} once the wait or the call is over.
 */
public abstract class AbstractWorkflowItemRunner<T extends WorkflowItem> {

    /**
     * getClass() resolves to the concrete runner, so each subclass logs under its own name.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    private final IVSOFactory workflowFactory;

    protected AbstractWorkflowItemRunner(IVSOFactory workflowFactory) {
        this.workflowFactory = workflowFactory;
    }

    protected IVSOFactory getWorkflowFactory() {
        return workflowFactory;
    }

    /**
     * Runs the item with the given input values; the output values are set in outputs.
     */
    public abstract ActivityResult execute(ActivityContext context, WorkflowToken token, T item,
            Collection<ExecutionWorkflowTokenAttribute> inputs, Collection<ExecutionWorkflowTokenAttribute> outputs);

    /**
     * Continues the item once what it waited for is over; by default the result of the wait is
     * the result of the item.
     */
    public ActivityResult resume(ActivityResult innerResult, ActivityContext context, WorkflowToken token, T item,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {
        return innerResult;
    }

    /**
     * Frees what the item holds for the run after the run failed in it.
     */
    public void cleanUpAfterException(WorkflowToken token) {
        // nothing held by default
    }

    /**
     * The attribute of the given name among the given ones, or null.
     */
    protected WorkflowTokenAttribute findAttribute(String name, Collection<? extends WorkflowTokenAttribute> attributes) {
        // A null name or a null collection gives null instead of an exception. Null entries in the
        // collection are skipped.
        if (name == null || attributes == null) {
            return null;
        }
        for (WorkflowTokenAttribute attribute : attributes) {
            // The first match wins. With duplicate names, the earlier attribute is returned.
            if (attribute != null && name.equals(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Stops the work of the runner (engine shutdown).
     */
    public void terminate() throws Exception {
        // nothing running by default
    }
}
