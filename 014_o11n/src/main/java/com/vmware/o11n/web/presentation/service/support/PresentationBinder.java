/*
 * Keeps the PresentationExecution it was built with and gives subclasses access to it through
 * getPresentationExecution.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.Attribute;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.web.presentation.model.PresentationExecution;

import java.util.List;
import java.util.Map;

public class PresentationBinder {

	private final PresentationExecution execution;
	
	public PresentationBinder(PresentationExecution execution) {
		super();
		this.execution = execution;
	}
	
	protected void doBind(List<Parameter> parameters) {
	}

	/**
	 * Returns the model execution that we're working on.
	 */
	protected PresentationExecution getPresentationExecution() {
		return this.execution;
	}
	
	/**
	 * The binding and update methods in this class have empty bodies, and getValues returns null,
	 * so calling them on this class changes nothing.
	 */
	public void initializeAndUpdate(List<Parameter> parameters, List<String> updatedFields) {
	}
	
	public void updateOnly(List<Parameter> parameters, List<String> updatedFields) {
	}
	
	public Map<String, Attribute> getValues() {
		return null;
	}
	
}
