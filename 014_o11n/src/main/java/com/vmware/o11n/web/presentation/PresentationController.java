/*
 * REST handlers for a workflow's own presentation: reading its definition, and starting, listing,
 * loading, updating and deleting presentation runs keyed by the workflow id alone. Runs share ids
 * with workflow executions. The listing merges both sources without duplicates, and loading a run
 * whose id names a workflow execution rebuilds the run from that execution's inputs. Responses
 * carry hypermedia links derived from the request URL, and the add links lead to the workflow's
 * executions collection.
 */
package com.vmware.o11n.web.presentation;

import ch.dunes.log.IgnoredException;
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
import java.util.HashSet;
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
@RequestMapping("/workflows/{workflowId}/presentation")
public class PresentationController extends BaseController {

    /**
     * Segment removed from the request URL when links climb out of the presentation resource.
     */
    private static final String PRESENTATION_SERVICE_ROOT_PATH = "presentation";

    @Autowired
    private PresentationService presentationService;

    @Autowired
    private WorkflowService workflowService;

    /**
     * Returns the workflow's presentation, where a null result from the service raises
     * ResourceNotFoundException in place of an ensureWorkflowExists check. The instances
     * collection is linked under both instances and add.
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Presentation getPresentationFor(@PathVariable("workflowId") String workflowId, HttpServletRequest request)
            throws RemoteException, DunesServerException {
        Presentation presentation = presentationService.findPresentationFor(workflowId);
        if (presentation == null) {
            throw new ResourceNotFoundException();
        }
        presentation.setHRef(WebContainerUtils.appendToCurrentPath(request));
        presentation.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request,
                PRESENTATION_SERVICE_ROOT_PATH)));
        presentation.addLink(new Link("instances", WebContainerUtils.appendToCurrentPath(request, "instances")));
        presentation.addLink(new Link("add", WebContainerUtils.appendToCurrentPath(request, "instances")));

        return presentation;
    }

    @RequestMapping(value = "instances", method = RequestMethod.POST)
    @ResponseBody
    public PresentationExecution startPresentation(@PathVariable("workflowId") String workflowId,
            @RequestBody ExecutionContext executionContext, HttpServletRequest request, HttpServletResponse response)
            throws RemoteException, DunesServerException {
        // An unknown workflow fails here before any run is started.
        workflowService.ensureWorkflowExists(workflowId);

        // The service gets the posted parameters both in full and filtered to those marked
        // updated.
        PresentationExecution execution = presentationService.executePresentation(workflowId,
                WsParameterUtils.toParameters(executionContext.getParameters()),
                WsParameterUtils.filterUpdatedParameters(executionContext.getParameters()));
        // The href is the instances URL plus the new run's id, and cancel reuses it.
        execution.setHRef(WebContainerUtils.appendToCurrentPath(request, execution.getId()));
        // Links the service set are dropped, so only those built here are returned.
        execution.clearLinks();
        execution.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, "instances")));
        execution.addLink(new Link("cancel", execution.getHRef()));
        // Only valid input earns an add link, which is the request URL with the presentation and
        // instances segments removed and executions appended.
        if (execution.isValid()) {
            execution.addLink(new Link("add", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
                    request, PRESENTATION_SERVICE_ROOT_PATH, "instances"), "executions")));
        }
        return execution;
    }

    /**
     * Lists the workflow's executions and presentation runs as down links, after the fixed up and
     * add links.
     */
    @RequestMapping(value = "instances", method = RequestMethod.GET)
    @ResponseBody
    public PresentationExecutionsList allPresentation(@PathVariable("workflowId") String workflowId,
            HttpServletRequest request) throws RemoteException, DunesServerException {
        workflowService.ensureWorkflowExists(workflowId);
        PresentationExecution[] executions = presentationService.findAllExecutionsFor(workflowId);
        PresentationExecutionsList executionsList = new PresentationExecutionsList();

        executionsList.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, "instances")));
        executionsList.addLink(new Link("add", WebContainerUtils.appendToCurrentPath(request)));
        // Workflow executions come first, each built through buildExecutionLink, and their ids are
        // kept so duplicates can be dropped.
        List<WorkflowExecution> workflowExecutions = workflowService.getWorkflowExecutions(workflowId);
        HashSet<String> ids = new HashSet<>();
        for (WorkflowExecution execution : workflowExecutions) {
            Link link = buildExecutionLink(request, workflowId, execution);
            executionsList.addLink(link);
            ids.add(execution.getId());
        }
        // A null array from the service lists only workflow executions.
        if (null != executions) {
            for (PresentationExecution execution : executions) {
                // A run whose id is also a listed workflow execution is skipped, so executions a
                // and b with runs b and c give links a, b, then c.
                if (!ids.contains(execution.getId())) {
                    Link link = new Link("down", WebContainerUtils.appendToCurrentPath(request, execution.getId()));
                    link.addAttribute(new WsAttribute("startDate", DateUtils.asISODate(execution.getStartDate())));
                    link.addAttribute(new WsAttribute("startedBy", execution.getStartedBy()));
                    // Runs without an execution get the fixed state initializing and, unlike
                    // executions, no name attribute.
                    link.addAttribute(new WsAttribute("state",
                            WsWorkflowExecution.WorkflowExecutionState.INITIALIZING.name().toLowerCase()));
                    executionsList.addLink(link);
                }
            }
        }
        return executionsList;
    }

    /**
     * Loads one run. When the service has none but a workflow execution with this id exists, a run
     * is found or created from its input parameters. When neither exists, the reply is 404.
     */
    @RequestMapping(value = "instances/{executionId}", method = RequestMethod.GET)
    @ResponseBody
    public PresentationExecution loadExecution(@PathVariable("workflowId") String workflowId,
            @PathVariable("executionId") String executionId, HttpServletRequest request, HttpServletResponse response)
            throws DunesServerException, IOException {
        workflowService.ensureWorkflowExists(workflowId);
        PresentationExecution execution = presentationService.findPresentationExecution(workflowId, executionId);
        WorkflowExecution workflowExecution = null;

        // A ResourceNotFoundException here only means no workflow execution has this id, so it is
        // ignored and workflowExecution stays null.
        try {
            workflowExecution = workflowService.getWorkflowExecution(executionId);
        } catch (ResourceNotFoundException e) {
            IgnoredException.ignore(e);
        }

        if (null == execution && null != workflowExecution) {
            List<Parameter> inputParameters = workflowExecution.getInputParameters();
            execution = presentationService.findOrCreatePresentationExecution(workflowId, executionId, inputParameters);
        }

        if (null == execution) {
            // sendError commits the reply, so the null return adds no body.
            response.sendError(HttpStatus.NOT_FOUND.value());
            return null;
        }

        // Service links are dropped, and the href is reset to the request URL before cancel copies
        // it.
        execution.clearLinks();
        execution.setHRef(WebContainerUtils.appendToCurrentPath(request));
        execution.addLink(new Link("cancel", execution.getHRef()));
        // An existing workflow execution gets a down link to executions plus this id under the
        // workflow. Otherwise add points at the executions collection itself.
        if (null != workflowExecution) {
            execution.addLink(new Link("down", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
                    request, PRESENTATION_SERVICE_ROOT_PATH, "instances", executionId), "executions", executionId)));
        } else {
            execution.addLink(new Link("add", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
                    request, PRESENTATION_SERVICE_ROOT_PATH, "instances", executionId), "executions")));
        }
        // The up link is the request URL with the run id removed.
        execution.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, execution.getId())));

        return execution;
    }

    /**
     * Applies new parameter values to an existing run, handling PUT and POST alike.
     */
    @RequestMapping(value = "instances/{executionId}", method = { RequestMethod.PUT, RequestMethod.POST })
    @ResponseBody
    public PresentationExecution updatePresentation(@PathVariable("workflowId") String workflowId,
            @PathVariable("executionId") String executionId, @RequestBody ExecutionContext executionContext,
            HttpServletRequest request, HttpServletResponse response) throws RemoteException, DunesServerException {
        workflowService.ensureWorkflowExists(workflowId);

        PresentationExecution execution = presentationService.updatePresentation(workflowId, executionId,
                WsParameterUtils.toParameters(executionContext.getParameters()),
                WsParameterUtils.filterUpdatedParameters(executionContext.getParameters()));
        // An unknown run raises ResourceNotFoundException rather than sending an error status as
        // loadExecution does.
        if (null == execution) {
            throw new ResourceNotFoundException();
        }

        execution.setHRef(WebContainerUtils.appendToCurrentPath(request));
        execution.clearLinks();
        execution.setHRef(WebContainerUtils.appendToCurrentPath(request));
        // Add, pointing to the executions collection, is offered only while the input is valid.
        if (execution.isValid()) {
            execution.addLink(new Link("add", WebContainerUtils.appendToPath(WebContainerUtils.removeFromCurrentPath(
                    request, PRESENTATION_SERVICE_ROOT_PATH, "instances", executionId), "executions")));
        }
        execution.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(request, execution.getId())));
        // Cancel reuses the href set from the request URL above.
        execution.addLink(new Link("cancel", execution.getHRef()));
        return execution;
    }

    /**
     * Path variables bind by name, so parameter order does not affect which id lands where. No
     * workflow check runs first: the run must exist under this workflow, or
     * ResourceNotFoundException names the missing id.
     */
    @RequestMapping(value = "instances/{executionId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteWorkflowExecution(@PathVariable("executionId") String executionId,
            @PathVariable("workflowId") String workflowId, HttpServletRequest request) throws DunesServerException,
            RemoteException {
        PresentationExecution execution = presentationService.findPresentationExecution(workflowId, executionId);

        if (execution == null) {
            throw new ResourceNotFoundException("Presentation execution not found for ID: " + executionId);
        }
        // Deletion itself takes only the run id.
        presentationService.deleteExecution(executionId);
    }

    /**
     * Builds the down link for one workflow execution, as used by allPresentation, with startDate,
     * startedBy, state and name always present and endDate and businessState only when set.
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
        // The SDK state maps to the web enum, whose constant name is sent lower-cased.
        link.addAttribute(new WsAttribute("state", WorkflowControllerUtils.computeWorkflowExecutionState(
                execution.getState()).name().toLowerCase()));
        link.addAttribute(new WsAttribute("name", execution.getName()));
        return link;
    }
}
