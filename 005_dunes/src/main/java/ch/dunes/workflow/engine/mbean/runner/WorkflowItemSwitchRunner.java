/*
 * Runs a switch item's script and turns the value it returns into the name of the outgoing
 * transition. Any failure, including a null result, becomes an exception transition that carries
 * the cause, so the engine always receives a result object.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.workflow.engine.mbean.WorkflowScriptRunner;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowItemSwitchRunner extends AbstractWorkflowItemRunner<WorkflowItemSwitch> {

    private Logger log = LoggerFactory.getLogger(getClass().getName());
    private WorkflowScriptRunner runner = new WorkflowScriptRunner();

    public WorkflowItemSwitchRunner(IVSOFactory workflowFactory) {
        super(workflowFactory);
    }

    @Override
    public ActivityResult execute(
            ActivityContext context,
            WorkflowToken token,
            WorkflowItemSwitch item,
            Collection<ExecutionWorkflowTokenAttribute> inputs,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {
        String display = token.getDisplayTitle() + " / '" + item.getDisplayName() + "'(" + item.getName() + ")";
        ActivityResult result = new ActivityResult();
        try {

            log.debug("\tExecution of item : " + display);

            // The script runner evaluates the switch expressions. Its return value, when not null,
            // is expected to be the name of a TransitionType constant.
            Object returnValue = runner.execute(context, token, item, inputs, outputs);

            // Null means no branch matched. Workflow execution cannot pick a path, so an exception
            // result is built here instead.
            if (returnValue == null) {
                result.setResultTransition(TransitionType.exception);
                result.setException(new RuntimeException("No expression in the swich statement evaluated to 'true'. Unable to continue workflow execution."));
            } else {
                // The value must be a String naming a constant exactly. A non-String throws
                // ClassCastException and an unknown name throws IllegalArgumentException, and both
                // land in the catch block below.
                result.setResultTransition(TransitionType.valueOf((String) returnValue));
            }

            log.debug("\tEND Execution of item : " + display);

        } catch (Exception e) {
            log.warn("Script execution error on workflow : " + display + " : " + e.getMessage());
            log.debug("Script execution error stack", e);
            result.setResultTransition(TransitionType.exception);
            result.setException(e);
        }

        return result;
    }
}
