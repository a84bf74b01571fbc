package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.workflow.TransitionType;

import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

/**
 * The result of an item that calls another workflow in the same run: the engine runs the called
 * workflow with the given context, then resumes the item.
 */
public class CallWorkflowResult extends ActivityResult {

    private final IExecutionContext executionContext;

    public CallWorkflowResult(IExecutionContext executionContext) {
        this.executionContext = executionContext;
        // The transition is set at construction, so a call result always carries the normal
        // transition.
        setResultTransition(TransitionType.normal);
    }

    public IExecutionContext getExecutionContext() {
        return executionContext;
    }
}
