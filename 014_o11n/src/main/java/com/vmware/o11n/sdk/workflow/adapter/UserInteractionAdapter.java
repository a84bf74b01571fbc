package com.vmware.o11n.sdk.workflow.adapter;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.WorkflowInput;

import com.vmware.o11n.sdk.common.adapter.ParameterAdapter;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;

import java.util.Collection;

/**
 * Adapter of a model class {@link WorkflowInput} of a user interaction waiting for an input to external {@link UserInteraction} interested in
 * user interaction instance
 */
public class UserInteractionAdapter extends UserInteraction {

	/**
	 * Not filled by the adapting constructor; callers set it separately.
	 */
	private String workflowId;
	private String executionId;

	/**
	 * Creates a {@link UserInteractionAdapter} class
	 */
	public UserInteractionAdapter() {
	}

	/**
	 * Creates a {@link UserInteractionAdapter} class
	 *
	 * @param adaptee The adaptee object
	 */
	public UserInteractionAdapter(WorkflowInput adaptee) {
		// The state is mapped before the parameters are checked, so a missing interaction still
		// fails only at the parameter step below.
		this.setName(adaptee.getName());
		this.setState(getUserInteractionState(adaptee));
		this.setId(adaptee.getId());
		this.setAssignees(adaptee.getWorkItemFormattedAssignees());


		// A null parameter collection is treated as a missing interaction and aborts construction;
		// an empty collection is accepted and adds no parameters.
		Collection<ScriptModuleParameter> parameters = adaptee.getParameters();
		if (parameters == null) {
			throw new IllegalStateException("User interaction does not exist");
		} else {
			for (ScriptModuleParameter param : parameters) {
				this.addParameter(new ParameterAdapter(param));
			}
		}
	}

	/**
	 * Returns an id of the workflow that launched user interaction token
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	/**
	 * Sets an id of the workflow that launched user interaction token
	 */
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * Returns an id of the workflow execution that launched user interaction token
	 */
	public String getExecutionId() {
		return executionId;
	}

	/**
	 * Sets an id of the workflow execution that launched user interaction token
	 */
	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}


	/**
	 * Gets the user interaction state
	 *
	 * @param adaptee the user interaction model
	 *
	 * @return the user interaction state
	 */
	private State getUserInteractionState(WorkflowInput adaptee) {

		// Only state 0 maps to WAITING; every other value, including negative ones, maps to
		// FINISHED.
		if (adaptee.getState() == WorkflowInput.STATE_WAITING) {
			return State.WAITING;
		} else {
			return State.FINISHED;
		}
	}
}
