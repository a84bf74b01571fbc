/*
 * Contract for saving, finding and deleting presentation executions by id and listing those kept
 * for one workflow or interaction id.
 */
package com.vmware.o11n.web.presentation.repository;

import com.vmware.o11n.web.presentation.model.PresentationExecution;

public interface PresentationExecutionRepository {

	public void save(PresentationExecution execution);

	public PresentationExecution find(String executionId);

	public PresentationExecution[] findAllExecutionsFor(String id);

	public void delete(String executionId);
}
