package com.vmware.o11n.sdk.workflow.adapter;

import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;

import java.rmi.RemoteException;

/**
 * Adapter of a model class {@link WorkflowToken} of a workflow execution token to external {@link WorkflowExecution} interested in
 * workflow token instance
 */
public class WorkflowExecutionAdapter extends com.vmware.o11n.sdk.workflow.model.WorkflowExecution {

	/**
	 * Creates a {@link WorkflowExecutionAdapter} class
	 */
	public WorkflowExecutionAdapter() {
	}

	/**
	 * Creates a {@link WorkflowExecutionAdapter} class
	 *
	 * @param adaptee the adaptee object
	 * @throws DunesServerException
	 * @throws RemoteException
	 */
	public WorkflowExecutionAdapter(WorkflowToken adaptee) throws RemoteException, DunesServerException {
		// Each value is copied once at construction; later changes to the token are not reflected.
		// Any of these getters may throw the declared remote or server exceptions, leaving the
		// adapter unfinished.
		this.setStartDate(adaptee.getStartDate());
		this.setEndDate(adaptee.getEndDate());
		this.setState(adaptee.getGlobalState());
		this.setBusinessState(adaptee.getBusinessState());
		this.setStartedBy(adaptee.getRunningUserName());
		this.setId(adaptee.getId());
		this.setName(adaptee.getName());
		this.setContentException(adaptee.getException());
		this.setWorkflowId(adaptee.getWorkflowId());
		this.setCurrentItemDisplayName(adaptee.getCurrentItemDisplayName());
	}

}
