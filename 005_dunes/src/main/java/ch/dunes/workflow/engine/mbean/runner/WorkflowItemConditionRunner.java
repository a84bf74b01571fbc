/*
 * Runs the script of a condition item and turns its boolean answer into the yes or no transition,
 * passing the output attributes along on success. Any exception from the script is logged and
 * stored in the result with the exception transition instead of being thrown to the caller. That
 * includes a return value that is not a Boolean, which fails the cast.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.workflow.engine.mbean.WorkflowScriptRunner;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execution of the WorkflowItemCondition
 * 
 * 
 */
public class WorkflowItemConditionRunner extends AbstractWorkflowItemRunner<WorkflowItemCondition> {
    private Logger log = LoggerFactory.getLogger(this.getClass().getName());
    WorkflowScriptRunner runner = new WorkflowScriptRunner();

    public WorkflowItemConditionRunner(IVSOFactory workflowFactory) {
        super(workflowFactory);
    }

    /**
     * Execute the provided script
     */
    public ActivityResult execute(ActivityContext context, WorkflowToken token, WorkflowItemCondition item,
            Collection<ExecutionWorkflowTokenAttribute> inputs, Collection<ExecutionWorkflowTokenAttribute> outputs) {
        String display = token.getDisplayTitle() + " / '" + item.getDisplayName() + "'(" + item.getName() + ")";
        ActivityResult result = new ActivityResult();
        try {
            log.debug("\tExecution of item : " + display);
            // The cast and unboxing happen inside the try, so a null or non-Boolean script result
            // throws here and ends in the exception branch.
            boolean value = (Boolean) runner.execute(context, token, item, inputs, outputs);
            // Outputs are attached only on success; an exception result keeps the empty attribute
            // list.
            result.setResultAttributes(outputs);
            log.debug("\tEND Execution of item : " + display);
            result.setResultTransition(value ? TransitionType.yes : TransitionType.no);
        } catch (Exception e) {
            // Only the message is logged at warn level; the full stack trace goes to debug.
            log.warn("Script execution error on workflow : " + display + " : " + e.getMessage());
            
            log.debug("Script execution error stack", e);
            result.setResultTransition(TransitionType.exception);
            result.setException(e);
        }

        return result;
    }
}
