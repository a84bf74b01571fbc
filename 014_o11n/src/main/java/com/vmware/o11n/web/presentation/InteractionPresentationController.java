/*
 * REST handlers for the presentation of a workflow execution's user interaction: reading its
 * definition, and starting, listing, loading, updating and deleting presentation runs. Every
 * request handler first checks that the workflow and the user interaction exist. Apart from
 * delete, each then keys the presentation service by the combined id from buildInteractionId.
 * Results carry hypermedia links (up, down, add, cancel) derived from the current request URL
 * through WebContainerUtils. A run's id can also name a workflow execution, which loadExecution
 * uses to rebuild a missing run and to pick its links.
 */
package com.vmware.o11n.web.presentation;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.util.DateUtils;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.sdk.workflow.WorkflowService;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.common.model.WsParameterUtils;
import com.vmware.o11n.web.presentation.model.ExecutionContext;
import com.vmware.o11n.web.presentation.model.Presentation;
import com.vmware.o11n.web.presentation.model.PresentationExecution;
import com.vmware.o11n.web.presentation.model.PresentationExecutionsList;
import com.vmware.o11n.web.presentation.service.PresentationService;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;
import com.vmware.o11n.web.workflow.model.WsWorkflowExecution;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/workflows/{workflowId}/executions/{executionId}/interaction/presentation")
public class InteractionPresentationController extends BaseController {
	/**
	 * Segment passed to removeFromCurrentPath so that the up and add links leave the presentation
	 * resource.
	 */
	private static final String PRESENTATION_SERVICE_ROOT_PATH = "presentation";

	@Autowired
	private PresentationService presentationService;

	@Autowired
	private WorkflowService workflowService;

	/**
	 * Returns the interaction's presentation with its own URL as href and an up link without the
	 * presentation segment, while both down and add point at the instances collection.
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	@ResponseBody
	public Presentation getPresentationForInteraction(@PathVariable("workflowId") String workflowId,
			@PathVariable("executionId") String executionId, HttpServletRequest request) throws RemoteException,
			DunesServerException {
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureUserInteractionExists(executionId);
		// The service sees the interaction as one key, so workflow wf1 and execution ex9 give
		// wf1:ex9.
		String interactionId = buildInteractionId(workflowId, executionId);
		Presentation presentation = presentationService.findPresentationFor(interactionId);

		presentation.setHRef(WebContainerUtils.appendToCurrentPath(request));
		presentation.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request,
				PRESENTATION_SERVICE_ROOT_PATH)));
		presentation.addLink(new Link("down", WebContainerUtils.appendToCurrentPath(request, "instances")));
		presentation.addLink(new Link("add", WebContainerUtils.appendToCurrentPath(request, "instances")));
		return presentation;
	}

	/**
	 * Starts a presentation run, passing the service the posted parameters both in full and
	 * filtered to those marked updated.
	 */
	@RequestMapping(value = "instances", method = RequestMethod.POST)
	@ResponseBody
	public PresentationExecution startInteractionPresentation(@PathVariable("workflowId") String workflowId,
			@PathVariable("executionId") String executionId, @RequestBody ExecutionContext executionContext,
			HttpServletRequest request, HttpServletResponse response) throws RemoteException, DunesServerException {
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureUserInteractionExists(executionId);
		String interactionId = buildInteractionId(workflowId, executionId);

		PresentationExecution execution = presentationService.executePresentation(interactionId,
				WsParameterUtils.toParameters(executionContext.getParameters()),
				WsParameterUtils.filterUpdatedParameters(executionContext.getParameters()));

		// The href is the instances URL plus the new run's id, and the cancel link below reuses
		// it.
		execution.setHRef(WebContainerUtils.appendToCurrentPath(request, execution.getId()));
		// Any links the service put on the run are dropped, so only the ones added here are
		// returned.
		execution.clearLinks();
		execution.addLink(new Link("cancel", execution.getHRef()));
		execution.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, "instances")));
		// The add link appears only for valid input, and is the request URL with the presentation
		// and instances segments removed.
		if (execution.isValid()) {
			execution.addLink(new Link("add", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
					request, PRESENTATION_SERVICE_ROOT_PATH, "instances"))));
		}
		return execution;
	}

	/**
	 * Lists the interaction's presentation runs as down links after the fixed up and add links,
	 * and when the service returns null only those two links are sent.
	 */
	@RequestMapping(value = "instances", method = RequestMethod.GET)
	@ResponseBody
	public PresentationExecutionsList allInteractionPresentations(@PathVariable("workflowId") String workflowId,
			@PathVariable("executionId") String executionId, HttpServletRequest request) throws RemoteException,
			DunesServerException {
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureUserInteractionExists(executionId);
		String interactionId = buildInteractionId(workflowId, executionId);

		PresentationExecution[] executions = presentationService.findAllExecutionsFor(interactionId);

		PresentationExecutionsList executionsList = new PresentationExecutionsList();

		executionsList.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, "instances")));
		executionsList.addLink(new Link("add", WebContainerUtils.appendToCurrentPath(request)));

		if (null != executions) {
			for (PresentationExecution execution : executions) {
				Link link = new Link("down", WebContainerUtils.appendToCurrentPath(request, execution.getId()));
				link.addAttribute(new WsAttribute("startDate", DateUtils.asISODate(execution.getStartDate())));
				link.addAttribute(new WsAttribute("startedBy", execution.getStartedBy()));
				// Each listed run gets the fixed state initializing, because no workflow execution
				// state is looked up here.
				link.addAttribute(new WsAttribute("state",
						WsWorkflowExecution.WorkflowExecutionState.INITIALIZING.name().toLowerCase()));
				link.addAttribute(new WsAttribute("name", execution.getName()));
				link.addAttribute(new WsAttribute("id", execution.getId()));
				executionsList.addLink(link);
			}
		}
		return executionsList;
	}

	/**
	 * Loads one run by id. If the service has no stored run but a workflow execution with the same
	 * id exists, a run is found or created from that execution's input parameters. If neither
	 * exists, the reply is 404.
	 */
	@RequestMapping(value = "instances/{presentationExecutionId}", method = RequestMethod.GET)
	@ResponseBody
	public PresentationExecution loadExecution(@PathVariable("workflowId") String workflowId,
			@PathVariable("executionId") String executionId,
			@PathVariable("presentationExecutionId") String presentationExecutionId, HttpServletRequest request,
			HttpServletResponse response) throws DunesServerException, IOException {
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureUserInteractionExists(executionId);
		String interactionId = buildInteractionId(workflowId, executionId);

		PresentationExecution execution = presentationService.findPresentationExecution(interactionId,
				presentationExecutionId);
		WorkflowExecution workflowExecution = null;

		// The run id is also tried as a workflow execution id, and whether one exists decides both
		// the rebuild below and which link is offered.
		try {
			workflowExecution = workflowService.getWorkflowExecution(presentationExecutionId);
		} catch (ResourceNotFoundException ignored) {
			// if we catch, the workflowExecution will remain null
		}

		if (null == execution && null != workflowExecution) {
			List<Parameter> inputParameters = workflowExecution.getInputParameters();
			execution = presentationService.findOrCreatePresentationExecution(interactionId,
					presentationExecutionId, inputParameters);
		}

		// sendError commits the 404 reply, so the null return adds no body.
		if (null == execution) {
			response.sendError(HttpStatus.NOT_FOUND.value());
			return null;
		}

		// This handler sets no href, so cancel uses whatever href the run already carries.
		execution.clearLinks();
		execution.addLink(new Link("cancel", execution.getHRef()));

		// When the workflow execution exists, down leads to the executions resource for this id,
		// built from the request URL with the presentation, instances and id segments removed.
		// Otherwise add leads to that same base without executions appended.
		if (null != workflowExecution) {
			execution.addLink(new Link("down", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
					request, PRESENTATION_SERVICE_ROOT_PATH, "instances", presentationExecutionId), "executions",
					presentationExecutionId)));
		} else {
			execution.addLink(new Link("add", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
					request, PRESENTATION_SERVICE_ROOT_PATH, "instances", presentationExecutionId))));
		}
		// The up link is the request URL with the run's id removed.
		execution.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, execution.getId())));
		return execution;
	}

	/**
	 * Applies new parameter values to an existing run, handling PUT and POST alike, with
	 * parameters reaching the service as in startInteractionPresentation.
	 */
	@RequestMapping(value = "instances/{presentationExecutionId}", method = { RequestMethod.PUT, RequestMethod.POST })
	@ResponseBody
	public PresentationExecution updatePresentation(@PathVariable("workflowId") String workflowId,
			@PathVariable("executionId") String executionId,
			@PathVariable("presentationExecutionId") String presentationExecutionId,
			@RequestBody ExecutionContext executionContext, HttpServletRequest request, HttpServletResponse response)
			throws RemoteException, DunesServerException {
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureUserInteractionExists(executionId);
		String interactionId = buildInteractionId(workflowId, executionId);

		PresentationExecution execution = presentationService.updatePresentation(interactionId,
				presentationExecutionId, WsParameterUtils.toParameters(executionContext.getParameters()),
				WsParameterUtils.filterUpdatedParameters(executionContext.getParameters()));
		// An unknown run gives status 404 through setStatus and an empty body, unlike the
		// sendError used by loadExecution.
		if (null == execution) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}

		// The href is the request URL itself, which already ends with the run id.
		execution.setHRef(WebContainerUtils.appendToCurrentPath(request));
		execution.clearLinks();
		// As at start, add is offered only while the input is valid.
		if (execution.isValid()) {
			execution.addLink(new Link("add", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
					request, PRESENTATION_SERVICE_ROOT_PATH, "instances", presentationExecutionId))));
		}
		execution.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, execution.getId())));
		execution.addLink(new Link("cancel", execution.getHRef()));
		return execution;
	}

	/**
	 * Deletes by run id alone, because the path ids only feed the two existence checks and no
	 * interaction key is built.
	 */
	@RequestMapping(value = "instances/{presentationExecutionId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteWorkflowExecution(@PathVariable("workflowId") String workflowId,
			@PathVariable("executionId") String executionId,
			@PathVariable("presentationExecutionId") String presentationExecutionId, HttpServletRequest request)
			throws DunesServerException, RemoteException {
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureUserInteractionExists(executionId);

		presentationService.deleteExecution(presentationExecutionId);
	}
	
	/**
	 * Builds a down link for a workflow execution carrying startDate, startedBy, state and name,
	 * plus endDate and businessState only when set, so a blank business state is left out.
	 */
	public static Link buildExecutionLink(HttpServletRequest request, String workflowId, WorkflowExecution execution) {
		Link link = new Link("down", WebContainerUtils.appendToCurrentPath(request, execution.getId()));

		link.addAttribute(new WsAttribute("startDate", DateUtils.asISODate(execution.getStartDate())));
		if (null != execution.getEndDate()) {
			link.addAttribute(new WsAttribute("endDate", DateUtils.asISODate(execution.getEndDate())));
		}
		if (!StringUtil.isBlank(execution.getBusinessState())) {
			link.addAttribute(new WsAttribute("businessState", execution.getBusinessState()));
		}
		link.addAttribute(new WsAttribute("startedBy", execution.getStartedBy()));
		// The SDK state is mapped to the web enum and its constant name lower-cased, so
		// INITIALIZING would read initializing.
		link.addAttribute(new WsAttribute("state", WorkflowControllerUtils.computeWorkflowExecutionState(
				execution.getState()).name().toLowerCase()));
		link.addAttribute(new WsAttribute("name", execution.getName()));
		return link;
	}
	
	/**
	 * Every handler except delete derives its service key from this exact form.
	 */
	private String buildInteractionId(String workflowId, String executionId) {
		return workflowId + ":" + executionId;
	}
}
