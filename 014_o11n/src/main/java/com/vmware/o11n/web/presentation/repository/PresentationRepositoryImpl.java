/*
 * Builds a PresentationHolder for an id using the workflow factory client of the current context.
 * The id is first tried as a workflow id; if no workflow matches and it contains a colon, the part
 * before it names the workflow and the part after names a workflow token whose input presentation
 * is used. A holder already in presentations is returned unchanged while its version equals the
 * workflow's, and remote or server failures surface as ResourceNotFoundException.
 */
package com.vmware.o11n.web.presentation.repository;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationDependencies;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.VersionUtil;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

@Repository
public class PresentationRepositoryImpl implements PresentationRepository {

	private static final Logger LOG = LoggerFactory.getLogger(PresentationRepository.class);

	private final ConcurrentHashMap<String, PresentationHolder> presentations = new ConcurrentHashMap<String, PresentationHolder>();

	@Override
	public PresentationHolder loadPresentation(String workflowOrInteractionId) throws ResourceNotFoundException {

		// A miss gives null, which the next call treats as nothing cached.
		PresentationHolder presentationHolder = presentations.get(workflowOrInteractionId);
		presentationHolder = loadPresentationHolderIfNeeded(workflowOrInteractionId, presentationHolder);
		return presentationHolder;
	}

	private PresentationHolder loadPresentationHolderIfNeeded(String workflowOrInteractionId, PresentationHolder presentationHolder) throws ResourceNotFoundException {

		IWorkflowFactory client = getVSOFactoryClient();
		// When neither lookup finds anything, this passed-in holder, if any, is what gets
		// returned.
		PresentationHolder holder = presentationHolder;
		try {
			Workflow workflow = client.getWorkflowForId(workflowOrInteractionId);
			if (null != workflow) {
				// if cached but up-to-date then just return it.
				if (null != presentationHolder && 0 == VersionUtil.compareVersions(workflow.getVersion(), presentationHolder.version)) {
					return presentationHolder;
				}

				workflow.loadContent();
				ParameterPresentation parameterPresentation = workflow.getPresentation();

				Collection<ScriptModuleParameter> parameters = workflow.getParameters();
				workflow.getAttributes();
				// Runs before init, so the dependencies computed there come from the synchronized
				// presentation.
				parameterPresentation.synchronizeWithParameterList(parameters);

				Map<String, IParameter> params = new HashMap<String, IParameter>();
				// Keyed by parameter name; if two share a name, the later one wins.
				for (IParameter smp : parameters) {
					params.put(smp.getName(), smp);
				}

				holder = new PresentationHolder();
				holder.init(workflow, parameterPresentation, params);

			} else {
				if (workflowOrInteractionId.contains(":")) {
					// For example, "wf1:tok9" looks up workflow wf1 and the input of token tok9;
					// parts after a second colon are ignored.
					String ids[] = workflowOrInteractionId.split(":");
					workflow = client.getWorkflowForId(ids[0]);
					if (workflow != null) {

						// if {@code ids[0]} is invalid, workflow is null and
						// PresentationHolder stays the same
						if (null != presentationHolder && 0 == VersionUtil.compareVersions(workflow.getVersion(), presentationHolder.version)) {
							return presentationHolder;
						}
						workflow.loadContent();
						// With no input for the token, holder stays as passed in, so the old
						// holder is returned or the method throws.
						WorkflowInput interaction = client.getWorkflowInputForWorkflowTokenId(ids[1]);
						if (interaction != null) {
							ParameterPresentation parameterPresentation = interaction.getPresentation();

							Collection<? extends IParameter> parameters = interaction.getParameters();
							parameterPresentation.synchronizeWithParameterList(parameters);

							Map<String, IParameter> params = new HashMap<String, IParameter>();
							for (IParameter smp : parameters) {
								params.put(smp.getName(), smp);
							}

							holder = new PresentationHolder();
							holder.parameters = params;
							holder.attributes = convertToPresentationAttributes(interaction.getAttributes());
							holder.presentation = parameterPresentation;
							// hasText is false for null, empty or blank names, so the workflow
							// name is used then.
							holder.name = StringUtils.hasText(interaction.getName()) ? interaction.getName() : workflow.getName();
							holder.description = interaction.getDescription();
							// Taken from the workflow, so the version check above matches it on
							// later calls.
							holder.version = workflow.getVersion();
							holder.directDependencies = PresentationDependencies.createValueDependencies(parameterPresentation);
						}
					}
				}
			}
		} catch (RemoteException e) {
			LOG.warn(e.getMessage(), e);
			// Both failure kinds are logged and rethrown as ResourceNotFoundException, the only
			// checked exception callers see.
			throw new ResourceNotFoundException(e);
		} catch (DunesServerException e) {
			LOG.warn(e.getMessage(), e);
			throw new ResourceNotFoundException(e);
		}
		// Reached when nothing matched and no holder was passed in.
		if (null == holder) {
			throw new ResourceNotFoundException();
		}
		return holder;
	}

	private Collection<Attribute> convertToPresentationAttributes(Collection<WorkflowTokenAttribute> tokenAttributes) {
		// A null collection gives an empty list, not null.
		if (tokenAttributes == null)
			return Collections.emptyList();
		List<Attribute> result = new ArrayList<Attribute>(tokenAttributes.size());
		for (WorkflowTokenAttribute attr : tokenAttributes) {
			Attribute attribute = new Attribute(attr.getName(), attr.getType(), attr.getValue());
			result.add(attribute);
		}
		return result;
	}

	protected IWorkflowFactory getVSOFactoryClient() {
		// Looked up on every call, so each load uses the calling context's client; subclasses can
		// override it.
		return VcoContextHolder.getFactoryClient();
	}
}
