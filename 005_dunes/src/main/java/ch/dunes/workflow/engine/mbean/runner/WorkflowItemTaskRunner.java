/*
 * Runs a task item's script and, on success, hands back the outputs collection with a normal
 * transition. The script runner is expected to fill in the outputs that the result then returns,
 * and any exception turns into an exception transition instead.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.workflow.engine.mbean.WorkflowScriptRunner;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import java.util.Collection;

public class WorkflowItemTaskRunner extends AbstractWorkflowItemRunner<WorkflowItemTask> {

    WorkflowScriptRunner runner = new WorkflowScriptRunner();

    public WorkflowItemTaskRunner(IVSOFactory workflowFactory) {
        super(workflowFactory);
    }

    @Override
    public ActivityResult execute(
            ActivityContext context,
            WorkflowToken workflowToken,
            WorkflowItemTask item,
            Collection<ExecutionWorkflowTokenAttribute> inputs,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {
        String display = workflowToken.getDisplayTitle() + " / '" + item.getDisplayName() + "'(" + item.getName() + ")";
        ActivityResult result = new ActivityResult();
        try {

            log.debug("\tExecution of item : " + display);

            // The return value is ignored. A task only affects the workflow through the outputs it
            // writes.
            runner.execute(context, workflowToken, item, inputs, outputs);

            // The result returns the same outputs collection the script runner received, not a
            // copy, so the values the script wrote reach the caller.
            result.setResultAttributes(outputs);

            log.debug("\tEND Execution of item : " + display);

            // The normal transition is set only after the script and the logging have finished. If
            // the script throws, the result has no attributes and ends with the exception
            // transition.
            result.setResultTransition(TransitionType.normal);
        } catch (Exception e) {
            log.warn("Script execution error on workflow : " + display + " : " + e.getMessage());
            log.debug("Script execution error stack", e);
            result.setResultTransition(TransitionType.exception);
            result.setException(e);
        }

        return result;
    }
}
