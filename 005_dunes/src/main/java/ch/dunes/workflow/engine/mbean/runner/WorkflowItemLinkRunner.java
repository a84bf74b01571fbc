/*
 * Runs a link step that starts another workflow. execute does no work itself: it returns a
 * CallWorkflowResult whose ExecutionContext carries the caller's session id, principal and tenant,
 * the linked workflow id, the current token id and the step's inputs.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.workflow.engine.mbean.ExecutionContext;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import java.util.Collection;

public class WorkflowItemLinkRunner extends
		AbstractWorkflowItemRunner<WorkflowItemLink> {
    private boolean hasCredentialChanged = false;

	public WorkflowItemLinkRunner(IVSOFactory workflowFactory) {
		super(workflowFactory);
	}

	@Override
	public ActivityResult execute(ActivityContext context,
			WorkflowToken token, WorkflowItemLink item,
			Collection<ExecutionWorkflowTokenAttribute> inputs,
			Collection<ExecutionWorkflowTokenAttribute> outputs) {
		// The outputs argument is not read here; only the inputs are handed to the called
		// workflow's context.
		return new CallWorkflowResult(new ExecutionContext(context
				.getPrincipalSessionId(), context.getPrincipal(), item
				.getLinkedWorkflowId(), token.getId(),context.getTenantId(), inputs));
	}

    /**
     * The flag starts false and is changed only through the setter; execute does not read it.
     */
    public boolean hasCredentialChanged() {
        return hasCredentialChanged;
    }

    public void setHasCredentialChanged(boolean hasCredentialChanged) {
        this.hasCredentialChanged = hasCredentialChanged;
    }
}
