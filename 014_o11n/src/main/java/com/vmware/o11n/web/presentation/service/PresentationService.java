package com.vmware.o11n.web.presentation.service;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.web.presentation.model.Presentation;
import com.vmware.o11n.web.presentation.model.PresentationExecution;

import java.util.List;

/**
 * Creates, updates, finds and deletes presentation executions for a workflow or interaction, and
 * validates parameters against its presentation.
 */
public interface PresentationService {

	/**
	 * Create a new presentation execution with the specified parameters and default
	 * constraints computed.
	 *
	 * @param workflowOrInteractionId
	 * @param parameters
	 * @param updatedParameters
	 * @return
	 */
	PresentationExecution executePresentation(
			String workflowOrInteractionId,
			List<Parameter> parameters,
			List<String> updatedParameters);


	/**
	 * Create a new presentation execution with the specified parameters and default
	 * constraints computed.
	 *
	 * @param workflowOrInteractionId
	 * @param parameters
	 * @return
	 */
	PresentationExecution executePresentation(String workflowOrInteractionId, List<Parameter> parameters);

	/**
	 * Update the presentation execution with the specified parameters and constraints computed.
	 * Each time the presentation is updated constraints are reapplied for the updated elements
	 * to compute changes in dependent elements.
	 *
	 * @param workflowOrInteractionId
	 * @param executionId
	 * @param parameters
	 * @param updatedParameters
	 * @return
	 */
	PresentationExecution updatePresentation(
			String workflowOrInteractionId,
			String executionId,
			List<Parameter> parameters,
			List<String> updatedParameters);

	/**
	 * Find or create a presentation execution with the specified parameters and constraints computed.
	 * If the presentation execution is not already created it will be created with all parameters
	 * provided. The constraints are initialized on first creation.
	 * The method {@link #updatePresentation(String, String, List, List)} can be used when the execution
	 * already exists.
	 *
	 * @param workflowOrInteractionId
	 * @param executionId
	 * @param parameters
	 * @return
	 */
	PresentationExecution findOrCreatePresentationExecution(
			String workflowOrInteractionId,
			String executionId,
			List<Parameter> parameters);

	/**
	 * Returns only executions owned by the current user, or null when the repository finds none.
	 */
	PresentationExecution[] findAllExecutionsFor(String modelId);

	/**
	 * Looks up by execution id only; the first id is ignored by the implementation.
	 */
	PresentationExecution findPresentationExecution(String id, String executionId);

	/**
	 * Throws when the execution does not exist or is not owned by the current user.
	 */
	void deleteExecution(String executionId);

	/**
	 * Builds the presentation description with input and output parameters; null when nothing is
	 * found for the id.
	 */
	Presentation findPresentationFor(String enstId);

	/**
	 * Validates parameters and its constraints. This validation will also fill
	 * default values
	 * */
	void validateParameters(String workflowId, List<Parameter> parameters);



}
