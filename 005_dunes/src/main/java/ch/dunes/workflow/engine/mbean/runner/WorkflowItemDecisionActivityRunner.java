/*
 * Runs a decision activity item, and its reference element decides how the boolean answer is
 * produced. A workflow reference makes execute return a CallWorkflowResult that describes a call
 * of that workflow. resume then runs the item's own script with the inner result's attributes as
 * inputs. A script module reference loads the module's script into the item and runs it at once.
 * In both paths true maps to the yes transition and false to no; errors become the exception
 * transition.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.ScriptModuleReferenceElement;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowReferenceElement;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.workflow.engine.mbean.ScriptExecutionException;
import ch.dunes.workflow.engine.mbean.WorkflowScriptRunner;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import com.vmware.o11n.model.workflow.WorkflowExecutionException;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

import java.util.Collection;

/**
 * Execute provided script and return boolean
 *
 */
public class WorkflowItemDecisionActivityRunner extends AbstractWorkflowItemRunner<WorkflowItemDecisionActivity> {
    private final WorkflowScriptRunner scriptRunner = new WorkflowScriptRunner();

    public WorkflowItemDecisionActivityRunner(IVSOFactory workflowFactory) {
        super(workflowFactory);
    }

    @Override
    public ActivityResult execute(final ActivityContext context, final WorkflowToken token, final WorkflowItemDecisionActivity item,
            final Collection<ExecutionWorkflowTokenAttribute> inputs, Collection<ExecutionWorkflowTokenAttribute> outputs) {

        ActivityResult result = new ActivityResult();
        try {
            // Three cases by reference type: workflow reference, script module reference, and
            // anything else, which gives an exception result with a WorkflowExecutionException
            // naming the element.
            if (item.getReferenceElement() instanceof WorkflowReferenceElement) {
                Workflow currWorkflow = (Workflow) ((WorkflowReferenceElement) item.getReferenceElement())
                        .getReferencedElement(context.getFactory());
                currWorkflow.getWorkflowItems();

                // The anonymous context describes the call: the referenced workflow id, the
                // caller's principal, session and tenant from the activity context, this token's
                // id as execution identifier, and the item's inputs as arguments.
                return new CallWorkflowResult(new IExecutionContext() {
                    
                    private static final long serialVersionUID = 1L;

                    public boolean isCheckpointingEnabled() {
                        return true;
                    }

                    @Override
                    public String getWorkflowId() {
                        return item.getReferenceElement().getReferencedId();
                    }

                    @Override
                    public String getPrincipalSessionId() {
                        return context.getPrincipalSessionId();
                    }

                    @Override
                    public String getPrincipal() {
                        return context.getPrincipal();
                    }

                    @Override
                    public String getExecutionIdentifier() {
                        return token.getId();
                    }

                    @Override
                    public Collection<ExecutionWorkflowTokenAttribute> getArguments() {
                        return inputs;
                    }

                    @Override
                    public String getTenantId() {
                        return context.getTenantId();
                    }
                });

            } else if (item.getReferenceElement() instanceof ScriptModuleReferenceElement) {
                ScriptModule scriptModule = (ScriptModule) item.lookupReferenceElement(context.getFactory());

                String script = scriptModule.getScriptModuleContent().getScript();
                // The script is stored on the item before running, so the script runner executes
                // the module's content for this item.
                item.setScriptContent(script);
                return executeScript(context, token, item, inputs, outputs);
            } else {
                result.setResultTransition(TransitionType.exception);
                result.setException(new WorkflowExecutionException("Not supported reference element " + item.getReferenceElement()));
            }
        } catch (Exception e) {
            result.setResultTransition(TransitionType.exception);
            result.setException(e);
        }
        return result;
    }

    @Override
    public ActivityResult resume(ActivityResult innerResult, ActivityContext context, WorkflowToken token, WorkflowItemDecisionActivity item,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {
        // The inner result's attributes are used as the script's inputs in place of the original
        // inputs.
        Collection<ExecutionWorkflowTokenAttribute> resultAttributes = innerResult.getResultAttributes();
        return executeScript(context, token, item, resultAttributes, outputs);
    }

    /**
     * Used by both paths: runs the item script, expects a Boolean, and maps true to yes and false
     * to no with the outputs attached. Only ScriptExecutionException becomes an exception result
     * here. Any other exception propagates, and when called from resume it reaches the caller.
     */
    private ActivityResult executeScript(ActivityContext context, WorkflowToken token, WorkflowItemDecisionActivity item,
            Collection<ExecutionWorkflowTokenAttribute> inputs, Collection<ExecutionWorkflowTokenAttribute> outputs) {
        Boolean value;
        try {
            value = (Boolean) scriptRunner.execute(context, token, item, inputs, outputs);
        } catch (ScriptExecutionException e) {
            return new ActivityResult(TransitionType.exception, e);
        }

        ActivityResult result = new ActivityResult();
        result.setResultAttributes(outputs);
        result.setResultTransition(value ? TransitionType.yes : TransitionType.no);
        return result;
    }

}
