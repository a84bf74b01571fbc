package com.vmware.o11n.sdk.workflow.adapter;

import ch.dunes.model.workflow.WorkflowTokenAttribute;

import com.vmware.o11n.sdk.common.Parameter;

/**
 * Adapted {@link WorkflowTokenAttribute} class
 */
public class WorkflowTokenAttributeAdapter extends WorkflowTokenAttribute {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a {@link WorkflowTokenAttributeAdapter} class
	 *
	 * @param adaptee the parameter to adapt
	 */
	public WorkflowTokenAttributeAdapter(Parameter adaptee) {
		// Name and type are fixed at construction by the superclass; value and scope are copied
		// afterwards from the same parameter.
		super(adaptee.getName(), adaptee.getType());
		this.setValue(adaptee.getValue());
		this.setScope(adaptee.getScope());
	}
}
