/*
 * Spring service that builds, updates, looks up and deletes presentation executions, and describes
 * presentations for a workflow or interaction. Creating or updating an execution loads the
 * presentation through the repository and runs a DefaultPresentationBinder over the incoming
 * parameters. postProcessPresentation then computes display values, rebuilds the output
 * parameters, saves the execution and records its validity and errors. Lookups of stored
 * executions either filter out or reject executions whose startedBy does not match the current
 * principal. The escapeHtml flag is set once in afterPropertiesSet from the environment and is
 * passed to every display value calculation.
 */
package com.vmware.o11n.web.presentation.service;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.UnauthorizedException;
import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.sdk.util.WorkflowServiceUtils;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.WsParameter;
import com.vmware.o11n.web.presentation.model.Group;
import com.vmware.o11n.web.presentation.model.Presentation;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PresentationExecution;
import com.vmware.o11n.web.presentation.model.PrimaryField;
import com.vmware.o11n.web.presentation.model.StepInfo;
import com.vmware.o11n.web.presentation.model.ValidationErrors;
import com.vmware.o11n.web.presentation.repository.PresentationExecutionRepository;
import com.vmware.o11n.web.presentation.repository.PresentationRepository;
import com.vmware.o11n.web.presentation.repository.PresentationRepository.PresentationHolder;
import com.vmware.o11n.web.presentation.service.support.ConstraintsInitializerVisitor;
import com.vmware.o11n.web.presentation.service.support.DecoratorsInitializerVisitor;
import com.vmware.o11n.web.presentation.service.support.DefaultPresentationBinder;
import com.vmware.o11n.web.presentation.service.support.DisplayValuesCalculatorVisitor;
import com.vmware.o11n.web.presentation.service.support.PresentationExecutionBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class PresentationServiceImpl implements PresentationService, InitializingBean {

	@Autowired
	private PresentationExecutionBuilder executionBuilder;

	@Autowired
	private PresentationExecutionRepository executionRepository;

	@Autowired
	private PresentationRepository presentationRepository;

	@Autowired
	private InventoryService inventoryService;

	@Autowired
	private Environment environment;

	/**
	 * True unless the htmlescaping.disabled property parses as true. It is set in
	 * afterPropertiesSet, so it stays false until Spring has called that method.
	 */
	private boolean escapeHtml;


	/**
	 * Setters let callers supply collaborators directly. The environment has no setter, so
	 * afterPropertiesSet still depends on it being autowired.
	 */
	public void setExecutionBuilder(PresentationExecutionBuilder executionBuilder) {
		this.executionBuilder = executionBuilder;
	}

	public void setExecutionRepository(PresentationExecutionRepository executionRepository) {
		this.executionRepository = executionRepository;
	}

	public void setPresentationRepository(PresentationRepository presentationRepository) {
		this.presentationRepository = presentationRepository;
	}

	public void setInventoryService(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}

	@Override
	public PresentationExecution executePresentation(String id, List<Parameter> parameters) {
		return executePresentation(id, parameters, null);
	}

	@Override
	public PresentationExecution executePresentation(
			String workflowOrInteractionId,
			List<Parameter> parameters, List<String> updatedParameters) {
		IVSOFactoryClient factoryClient = getVSOFactoryClient();
		PresentationHolder holder = presentationRepository.loadPresentation(workflowOrInteractionId);
		// An unknown workflow or interaction id yields null rather than an exception.
		if (holder == null) return null;

		// Each new execution gets a fresh random UUID as its id, so it is distinct from existing
		// executions.
		PresentationExecution execution =
			executionBuilder.buildPresentationExecution(
				getVSOFactoryClient(),
				workflowOrInteractionId,
				UUID.randomUUID().toString(),
				holder);
		applyParameters(parameters, factoryClient, holder, execution, updatedParameters);
		return execution;
	}

	/** Apply parameters and execute default constraints.
	* This method is used when creating the presentation.
	* */
	private void applyParameters(
			List<Parameter> parameters,
			IVSOFactoryClient factoryClient,
			PresentationHolder holder,
			PresentationExecution execution,
			List<String> updatedParameters) {
		// The binder binds the parameters and applies the default constraints, then validates. It
		// must finish before post-processing, because display values and validity read the
		// binder's values and errors.
		DefaultPresentationBinder binder = new DefaultPresentationBinder(execution, holder, factoryClient);
		binder.initializeAndUpdate(parameters, updatedParameters);
		binder.validate();
		postProcessPresentation(factoryClient, holder, execution, binder);
	}

	private void postProcessPresentation(IVSOFactoryClient factoryClient, PresentationHolder holder, PresentationExecution execution, DefaultPresentationBinder binder) {
		// Display values are computed from the values the binder holds, with HTML escaping
		// controlled by escapeHtml.
		execution.accept(new DisplayValuesCalculatorVisitor(factoryClient, binder.getValues(), inventoryService, escapeHtml));
		buildOutputParameters(execution, holder.parameters);
		// Saving happens before setValid and setValidationErrors, so those two are applied to the
		// execution object after the save call.
		executionRepository.save(execution);
		// Valid exactly when the binder reports no errors for the flag true, which is the same
		// flag used for the error list below.
		execution.setValid(binder.hasErrors(true) == false);
		execution.setValidationErrors(binder.getValidationErrors(true));
	}

	/** Apply parameters and execute "update" constraints.
	* This method is used when updating the presentation after
	* an initial creation.
	* */
	private void updateParameters(
			List<Parameter> parameters,
			IVSOFactoryClient factoryClient,
			PresentationHolder holder,
			PresentationExecution execution,
			List<String> updatedParameters) {
		DefaultPresentationBinder binder = new DefaultPresentationBinder(execution, holder, factoryClient);
		// Differs from applyParameters only in calling updateOnly instead of initializeAndUpdate.
		binder.updateOnly(parameters, updatedParameters);
		binder.validate();
		postProcessPresentation(factoryClient, holder, execution, binder);
	}

	@Override
	public PresentationExecution updatePresentation(String workflowOrInteractionId, String executionId, List<Parameter> parameters, List<String> updatedParameters) {
		// A missing execution throws ResourceNotFoundException through handleExecutionNotFound. An
		// execution owned by another user throws UnauthorizedException inside the lookup. So the
		// code below always has an execution.
		PresentationExecution execution = findPresentationExecutionForCurrentLoggedUser(executionId);
		if (execution == null) {
			handleExecutionNotFound(executionId);
		}
		PresentationHolder holder = presentationRepository.loadPresentation(workflowOrInteractionId);
		updateParameters(parameters, getVSOFactoryClient(), holder, execution, updatedParameters);
		return execution;
	}

	@Override
	public PresentationExecution findOrCreatePresentationExecution(
			String workflowOrInteractionId,
			String executionId,
			List<Parameter> parameters) {
		// An existing owned execution is returned unchanged, and the supplied parameters are
		// ignored.
		PresentationExecution execution = findPresentationExecutionForCurrentLoggedUser(executionId);
		if (execution != null) return execution;

		PresentationHolder holder = presentationRepository.loadPresentation(workflowOrInteractionId);
		if (holder == null) return null;
		// Unlike executePresentation, this uses the caller's executionId as the id of the new
		// execution.
		execution =
		executionBuilder.buildPresentationExecution(
			getVSOFactoryClient(),
			workflowOrInteractionId,
			executionId,
			holder);
		applyParameters(parameters, getVSOFactoryClient(), holder, execution, null);
		return execution;
	}

	private void buildOutputParameters(PresentationExecution execution, Map<String, IParameter> parameters) {
		// Clears the list first, so repeated post-processing of the same execution does not
		// duplicate parameters. One WsParameter is added for each workflow parameter in
		// holder.parameters.
		execution.getParameters().clear();
		for (IParameter smp : parameters.values()) {
			WsParameter parameter = new WsParameter();
			parameter.setName(smp.getName());
			parameter.setDescription(smp.getDescription());
			parameter.setType(smp.getType());
			// The value comes from the matching field, or is null when no field has that
			// identifier.
			parameter.setValue(fieldValue(execution, smp));
			execution.addParameter(parameter);
		}
	}

	/**
	 * Scans every step and element, in order, for the first field whose identifier equals the
	 * parameter name. Groups are searched one level deep. Any element that is not a Group must be
	 * a PrimaryField, because it is cast directly.
	 */
	private Value fieldValue(PresentationExecution execution, IParameter smp) {
		List<StepInfo> steps = execution.getSteps();
		String name = smp.getName();
		for (StepInfo stepInfo : steps) {
			List<PresentationElement> elements = stepInfo.getElements();
			for (PresentationElement presentationElement : elements) {
				if (presentationElement instanceof Group) {
					List<PrimaryField> fields = ((Group)presentationElement).getFields();
					for (PrimaryField field : fields) {
						if (name.equals(field.getIdentifier())) {
							return field.getValue();
						}
					}
				} else {
					PrimaryField field = (PrimaryField)presentationElement;
					if (name.equals(field.getIdentifier())) {
						return field.getValue();
					}
				}
			}
		}
		return null;
	}

	private IVSOFactoryClient getVSOFactoryClient() {
		// Fetched from VcoContextHolder on every call rather than stored, so each call sees
		// whatever the holder currently returns.
		return VcoContextHolder.getFactoryClient();
	}

	@Override
	public PresentationExecution[] findAllExecutionsFor(String modelId) {
		// Keeps only executions whose startedBy matches the current principal and drops the others
		// without throwing. A null result from the repository is passed on as null, while an empty
		// result or no owned matches give an empty array.
		PresentationExecution[] found = executionRepository.findAllExecutionsFor(modelId);
		if (found != null) {
			ArrayList<PresentationExecution> res = new ArrayList<PresentationExecution>();
			for (PresentationExecution pe : found) {
				if (owned(pe)) res.add(pe);
			}
			return res.toArray(new PresentationExecution[] {});
		}
		return null;
	}

	@Override
	public PresentationExecution findPresentationExecution(String id, String executionId) {
		// The id argument is ignored and the lookup uses executionId alone. It throws
		// UnauthorizedException for another user's execution and returns null only when no
		// execution exists.
		return findPresentationExecutionForCurrentLoggedUser(executionId);
	}

	@Override
	public void deleteExecution(String executionId) {
		PresentationExecution found = findPresentationExecutionForCurrentLoggedUser(executionId);
		// Both checks throw before delete is reached, so only an existing execution owned by the
		// caller is deleted.
		if (found == null) handleExecutionNotFound(executionId);
		executionRepository.delete(executionId);
	}

	private PresentationExecution findPresentationExecutionForCurrentLoggedUser(String executionId) {
		PresentationExecution found = executionRepository.find(executionId);
		if (found == null) return null;
		if (owned(found)) return found;
		// Always throws, so the return below is never reached for another user's execution.
		handleExecutionNotOwned(executionId);
		return null;
	}

	private void handleExecutionNotOwned(String executionId) {
		throw new UnauthorizedException("User has no rights for execution id: " + executionId);
	}

	private void handleExecutionNotFound(String executionId) {
		throw new ResourceNotFoundException("Execution not found for execution id: " + executionId);
	}

	private boolean owned(PresentationExecution found) {
		// Case-insensitive match of the current token's principal against startedBy. For example,
		// principal "Admin" owns an execution started by "admin". A null startedBy never matches.
		return getVSOFactoryClient().getToken().getPrincipal().toString().equalsIgnoreCase(found.getStartedBy());
	}

	@Override
	public Presentation findPresentationFor(String enstId) {
		// Builds a description without creating or saving an execution.
		PresentationHolder holder = presentationRepository.loadPresentation(enstId);
		if (holder == null) return null;
		Presentation presentation = new Presentation();
		presentation.setId(enstId);
		presentation.setName(holder.name);
		presentation.setDescription(holder.description);
		// extract current values
		Map<String, Attribute> currentValues = new HashMap<String, Attribute>();
		Collection<Attribute> attributes = holder.attributes;
		for (Attribute attribute : attributes) {
			// Attributes with a blank string value are left out, so they are missing from the map
			// the visitors receive.
			if (!StringUtil.isBlank(attribute.getStringValue())) {
				currentValues.put(attribute.getName(), attribute);
			}
		}
		executionBuilder.buildPresentationElements(getVSOFactoryClient(), presentation, holder.presentation, enstId);

		IVSOFactoryClient factoryClient = getVSOFactoryClient();
		try {
			// The same map is passed as both value maps of the decorators visitor. Decorators run
			// first, then constraints, then display values, all over this one map.
			presentation.accept(
					new DecoratorsInitializerVisitor(
							factoryClient,
							currentValues,
							currentValues,
							holder.dependenciesGraph));
			presentation.accept(new ConstraintsInitializerVisitor(factoryClient, currentValues));
			presentation.accept(
					new DisplayValuesCalculatorVisitor(
							factoryClient,
							currentValues,
							inventoryService,
							escapeHtml));
		} catch (Exception e) {
			// Any failure in the three visitors, checked or unchecked, is rethrown as
			// IllegalStateException with the original cause kept.
			throw new IllegalStateException("Error applying decorators/display values", e);
		}

		// set all input parameters defined by workflow and presentation
		Iterator<PresentationParameter> iterator = holder.presentation.getAllPresentationParameter();
		while (iterator.hasNext()) {
			PresentationParameter param = iterator.next();
			WsParameter parameter = new WsParameter();
			parameter.setName(param.getParameterName());
			parameter.setType(param.getPresentationType());
			parameter.setDescription(param.getDescription());
			presentation.addInputParameter(parameter);
		}
		// set all output parameters defined in workflow without mapping
		for (IParameter param : holder.parameters.values()) {
			WsParameter parameter = new WsParameter();
			parameter.setName(param.getName());
			parameter.setType(param.getType());
			parameter.setDescription(param.getDescription());
			presentation.addOutputParameter(parameter);
		}
		return presentation;
	}

	@Override
	public void validateParameters(String workflowId, List<Parameter> parameters) {
		IVSOFactoryClient factoryClient = getVSOFactoryClient();
		PresentationHolder presentationHolder = presentationRepository.loadPresentation(workflowId);
		// An unknown workflow id skips validation without an error.
		if (presentationHolder == null) return;
		// A throwaway execution with a random id is built for validation only. Unlike
		// applyParameters, nothing is saved and no display values are computed.
		PresentationExecution execution =
			executionBuilder.buildPresentationExecution(
				getVSOFactoryClient(),
				workflowId,
				UUID.randomUUID().toString(),
				presentationHolder);
		validateParameters(parameters, factoryClient, presentationHolder, execution);
		Errors errors = execution.getValidationErrors();

		if (errors.hasErrors()) {
			// All binder errors are formatted into the message of a single
			// IllegalArgumentException.
			throw new IllegalArgumentException(WorkflowServiceUtils.formatErrors(errors));
		}
	}

	private void validateParameters(
			List<Parameter> parameters,
			IVSOFactoryClient factoryClient,
			PresentationHolder presentationHolder,
			PresentationExecution execution) {
		DefaultPresentationBinder binder = new DefaultPresentationBinder(execution, presentationHolder, factoryClient);
		binder.initializeAndUpdate(parameters, null);
		binder.validate();
		// Validity is only ever set to true here; otherwise the flag is left as the builder set
		// it.
		if (binder.hasErrors(true) == false) execution.setValid(true);
		ValidationErrors errors = binder.getValidationErrors(true);
		execution.setValidationErrors(errors);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// A missing property parses as false, so escaping is on by default. Only a
		// case-insensitive "true" turns it off.
		String property = environment.getProperty("com.vmware.o11n.webview.htmlescaping.disabled");
		escapeHtml = !Boolean.parseBoolean(property);
	}

}
