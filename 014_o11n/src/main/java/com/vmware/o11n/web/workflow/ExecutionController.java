package com.vmware.o11n.web.workflow;

import ch.dunes.beans.PropertyDescriptor;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQueryResultElement;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.queryservice.QueryResultsProcessor;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.sdk.workflow.WorkflowService;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.Relations;
import com.vmware.o11n.web.common.model.WsParameter;
import com.vmware.o11n.web.common.model.WsParameterUtils;
import com.vmware.o11n.web.presentation.model.ExecutionContext;
import com.vmware.o11n.web.presentation.model.PresentationExecution;
import com.vmware.o11n.web.presentation.model.PresentationExecutionsList;
import com.vmware.o11n.web.presentation.service.PresentationService;
import com.vmware.o11n.web.presentation.service.support.DisplayValueCalculator;
import com.vmware.o11n.web.workflow.model.ExecutionState;
import com.vmware.o11n.web.workflow.model.WsLog;
import com.vmware.o11n.web.workflow.model.WsLogsList;
import com.vmware.o11n.web.workflow.model.WsUserInteraction;
import com.vmware.o11n.web.workflow.model.WsWorkflowExecution;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 
 * Exposes REST interface for workflow executions.
 * 
 */
@Controller
@RequestMapping(value = "/workflows/{workflowId}/" + ExecutionController.EXECUTIONS_ROOT_PATH)
public class ExecutionController extends BaseController {

	public static final String EXECUTIONS_ROOT_PATH = "executions";

	public static final String REQUEST_PARAM_SHOWDETAILS = "showDetails";

	public static final String REQUEST_PARAM_EXPAND = "expand";

	@Autowired
	private PresentationService presentationService;

	@Autowired
	private WorkflowService workflowService;

	@Autowired
	private InventoryService inventoryService;

	/**
	 * Returns collection of executions performed for a specified {@code workflowId}.
	 * 
	 * @param workflowId
	 *            specifies workflow for which executions are requested.
	 * @param maxResult
	 *            is the maximal number of returned executions.
	 * @param startIndex
	 *            is an offset into the returned set of WorkflowExecutions.
	 * @param keys
	 *            specifies which optional WorkflowExecutions's properties should be populated.
	 * @param conditions
	 *            along with optional sort orders specify arbitrary filter and/or sort order.
	 * @param sortOrders
	 *            along with optional query conditions specify arbitrary filter and/or sort order.
	 * @param request
	 * @return list of links through which client can walk to any related resource.
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	@ResponseBody
	public PresentationExecutionsList getAllExecutionsFor(
			@PathVariable("workflowId") final String workflowId,
			@RequestParam(value = "maxResult", defaultValue = "0x7fffffff") final int maxResult,
			@RequestParam(value = "startIndex", defaultValue = "0") final int startIndex,
			@RequestParam(value = "keys", required = false) final List<String> keys,
			@RequestParam(value = "conditions", required = false) final List<String> conditions,
			@RequestParam(value = "sortOrders", required = false) final List<String> sortOrders,
			final HttpServletRequest request) throws Exception {

		// Checked first so an unknown workflow fails before any query conditions or sort orders
		// are parsed.
		workflowService.ensureWorkflowExists(workflowId);
		final List<IQueryCondition> conditionList = InventoryServiceUtils.getQueryConditionList(conditions);
		final List<IQuerySortOrder> sortOrderList = InventoryServiceUtils.getQuerySortOrderList(sortOrders);

		final PresentationExecutionsList executionsList = new PresentationExecutionsList();
		executionsList.addLink(new Link("up", WebContainerUtils.removeFromCurrentPath(
				request, EXECUTIONS_ROOT_PATH)));
		executionsList.addLink(new Link("add", WebContainerUtils
				.appendToCurrentPath(request)));
		// Every execution of the workflow is loaded and fed to the processor, which then filters,
		// sorts and pages them in memory; cost grows with the total number of executions, not with
		// maxResult.
		final List<WorkflowExecution> workflowExecutions = workflowService.getWorkflowExecutions(workflowId);

		final QueryResultsProcessor linkProcessor = createLinkProcessor(maxResult, startIndex, conditionList,
				sortOrderList);
		for (final WorkflowExecution execution : workflowExecutions) {
			linkProcessor.add(execution);
		}

		// rawElements() holds only the page selected by offset and limit after filtering and
		// sorting, while total() counts every match; the links built here therefore cover one page
		// and the count covers all.
		final List<WorkflowExecution> elements = linkProcessor.<WorkflowExecution> rawElements();
		// rawElements() may return null when nothing matched; the list then holds only the "up"
		// and "add" links and a count from total().
		if (elements != null) {
			for (final Object item : elements) {
				final Link link = WorkflowControllerUtils.buildExecutionLink(request, workflowId,
						(WorkflowExecution) item, keys);
				executionsList.addLink(link);
			}
		}

		final Relations relations = executionsList.getRelations();
		// offset() is the index the processor actually applied, which can differ from the
		// requested startIndex. The start index is written only when it is above zero, so the
		// first page leaves it unset.
		final int actualIndex = linkProcessor.offset();
		if (actualIndex > 0) {
			relations.setStartIndex(actualIndex);
		}
		relations.setCount(linkProcessor.total());

		return executionsList;

	}

	/**
	 * Starts a workflow execution. The 'body' of this HTTP request contains workflow instantiation parameters in JSON
	 * format.
	 * 
	 * @param workflowId
	 *            is a id of a workflow that will be executed.
	 * @param executionContext
	 *            the parameters that will be passed to the workfow execution.
	 * 
	 * @param request
	 * @param response
	 * 
	 * @throws IOException
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "", method = RequestMethod.POST)
	public void startWorkflowExecution(@PathVariable("workflowId") final String workflowId,
			@RequestBody final ExecutionContext executionContext, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException, DunesServerException {

		// The workflow must exist and the parameters must pass validation before an execution is
		// created; a validation failure is meant to stop the request before anything runs.
		workflowService.ensureWorkflowExists(workflowId);
		final List<Parameter> parameters = WsParameterUtils.toParameters(executionContext.getParameters());
		presentationService.validateParameters(workflowId, parameters);

		final WorkflowExecution wfExecution = workflowService.createWorkflowExecution(workflowId, null, parameters);

		// The status and Location header are set only when an execution was returned; otherwise
		// the response keeps its default status and carries no Location.
		if (null != wfExecution) {
			response.setStatus(HttpStatus.ACCEPTED.value());
			// The Location header is the collection path with the new execution id appended, the
			// same path GET /{executionId} serves.
			response.setHeader("Location",
					WebContainerUtils.appendToCurrentPath(request, wfExecution.getId()));
		}

	}

	/**
	 * Returns details of workflow execution.
	 * 
	 * @param workflowId
	 *            specifies workflow of execution.
	 * @param executionId
	 *            specifies the workflow's execution for which details are requested.
	 * @param showDetails
	 *            indicates whether output parameters should be populated.
	 * @param request
	 * @return details of workflow execution.
	 * 
	 * @throws RemoteException
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "/{executionId}", method = RequestMethod.GET)
	@ResponseBody
	public WsWorkflowExecution getWorkflowExecution(
			@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId,
			@RequestParam(value = REQUEST_PARAM_SHOWDETAILS, defaultValue = "false", required = false) final boolean showDetails,
			@RequestParam(value = REQUEST_PARAM_EXPAND, required = false) final List<String> expand,
			final HttpServletRequest request) throws RemoteException, DunesServerException {

		final WorkflowExecution execution = workflowService.getWorkflowExecution(executionId);

		// The execution is looked up by its own id alone, so this check makes a valid executionId
		// under another workflow's path fail as not found instead of being returned.
		if (!execution.getWorkflowId().equals(workflowId)) {
			throw new ResourceNotFoundException("Workflow not found for id: " + workflowId);
		}

		final PresentationExecution presentationExecution = presentationService.findPresentationExecution(workflowId,
				executionId);
		// The third argument is true only when a presentation execution exists for this workflow
		// and execution pair.
		final WsWorkflowExecution result = WorkflowControllerUtils.buildDetailedWorkflowExecution(execution, workflowId,
				presentationExecution != null, showDetails, request);

		// expand accepts both repeated parameters and comma-separated values; for example
		// expand=a,b&expand=c gives [a, b, c]. The split does not trim, so "a, b" yields " b",
		// which will not match an option name.
		final List<String> expandOptions = getExpandOptions(expand);
		if (expandOptions.contains("outputParamsDisplayValue")) {
			expandOutputSdkObjects(result);
		}

		return result;
	}

	/**
	 * Never returns null; with no expand parameter the result is an empty list, so contains() can
	 * be called on it directly.
	 */
	private List<String> getExpandOptions(final List<String> expand) {
		final List<String> result = new ArrayList<String>();

		if (expand != null) {
			for (final String s : expand) {
				for (final String s2 : s.split(",")) {
					result.add(s2);
				}
			}
		}

		return result;
	}

	/**
	 * Computes display values for each output parameter's value in place. Nothing is done when the
	 * execution has no output parameters.
	 */
	private void expandOutputSdkObjects(final WsWorkflowExecution execution) {
		final List<WsParameter> outputParameters = execution.getOutputParameters();
		if (outputParameters == null) {
			return;
		}

		final DisplayValueCalculator calculator = new DisplayValueCalculator(inventoryService);
		for (final WsParameter p : outputParameters) {
			calculator.calculateDisplayValue(p.getValue());
		}
	}

	/**
	 * Returns a state of a workflow execution.
	 * 
	 * @param workflowId
	 *            specifies a workflow.
	 * @param executionId
	 *            specifies execution for which state is requested.
	 * @param request
	 * @return a state of a workflow execution.
	 * 
	 * @throws RemoteException
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "/{executionId}/state", method = RequestMethod.GET)
	@ResponseBody
	public ExecutionState getWorkflowExecutionState(@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId, final HttpServletRequest request)
			throws RemoteException, DunesServerException {

		// Both checks run before the lookup so that a missing workflow or execution is reported by
		// those checks rather than by getWorkflowExecution.
		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureWorkflowExecutionExists(executionId);

		final WorkflowExecution execution = workflowService.getWorkflowExecution(executionId);
		final ExecutionState state = new ExecutionState();
		state.setState(WorkflowControllerUtils.computeWorkflowExecutionState(execution.getState()));

		return state;
	}

	/**
	 * Cancels execution of a given workflow. The workflow and executionId must exist.
	 * 
	 * @param workflowId
	 *            specifies a workflow.
	 * @param executionId
	 *            specifies which execution should be cancelled.
	 * @param request
	 * 
	 * @throws DunesServerException
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{executionId}/state", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void cancelWorkflowExecution(@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId, final HttpServletRequest request)
			throws DunesServerException, RemoteException {

		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureWorkflowExecutionExists(executionId);

		workflowService.cancelWorkflowExecution(executionId);
	}

	/**
	 * Deletes an existing workflow execution.
	 * 
	 * @param workflowId
	 *            specifies a workflow.
	 * @param executionId
	 *            specifies execution which should be deleted. The workflow and executionId must exist.
	 * @param request
	 * 
	 * @throws DunesServerException
	 * @throws RemoteException
	 */
	@RequestMapping(value = "{executionId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteWorkflowExecution(@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId, final HttpServletRequest request)
			throws DunesServerException, RemoteException {

		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureWorkflowExecutionExists(executionId);

		workflowService.deleteWorkflowExecution(executionId);

	}

	/**
	 * Gets logs for an existing workflow execution.
	 * 
	 * @param workflowId
	 *            specifies a workflow.
	 * @param executionId
	 *            specifies execution for which logs are requested. The workflow and executionId must exist.
	 * @param request
	 * @return logs of the workflow execution.
	 * 
	 * @throws DunesServerException
	 * @throws RemoteException
	 */
	@RequestMapping(value = "{executionId}/logs", method = RequestMethod.GET)
	@ResponseBody
	public WsLogsList getWorkflowExecutionLogs(@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId, final HttpServletRequest request)
			throws DunesServerException, RemoteException {

		workflowService.ensureWorkflowExists(workflowId);
		workflowService.ensureWorkflowExecutionExists(executionId);

		final WsLogsList logsList = new WsLogsList();
		// Logs are fetched only when the factory client is a VSOFactoryClient, because the log
		// factory is reached through that type. For any other client, an empty list is returned
		// without error.
		final IVSOFactoryClient factoryClient = VcoContextHolder.getFactoryClient();
		if (factoryClient instanceof VSOFactoryClient) {
			final WorkflowToken token = factoryClient.getWorkflowTokenForId(executionId);
			final LogQuery query = new LogQuery();
			try {
				// The execution's token is turned into a URI that targets the log query; the
				// checked encoding exception is rethrown as DunesServerException, the type this
				// method declares.
				query.setTargetUri(URIGenerator.toUri(token));
			} catch (final UnsupportedEncodingException e) {
				throw new DunesServerException(e);
			}

			final LogQueryResult logEvents = ((VSOFactoryClient) factoryClient).getLogFactory().fetchLogEvents(query);
			// A null query result is treated the same as having no log events, giving an empty
			// list.
			if (null != logEvents) {
				for (final LogEvent event : logEvents.getLogEvents()) {

					final WsLog log = new WsLog();
					final WsLog.Severity severity = WorkflowControllerUtils.computeSeverity(event.getSeverity());

					log.setSeverity(severity);
					log.setShortDescription(event.getShortDescription());
					log.setLongDescription(event.getLongDescription());
					log.setUserName(event.getOriginatorUserName());
					log.setTimeStamp(event.getLogTimeStamp());

					logsList.addLogEntry(log);
				}
			}
		}

		return logsList;
	}

	/**
	 * Returns user interaction data for workflow execution.
	 * @param workflowId
	 * @param executionId
	 * @param request
	 * @return user interaction data with its related links.
	 * @throws DunesServerException
	 * @throws RemoteException
	 */
	@RequestMapping(value = "{executionId}/interaction", method = RequestMethod.GET)
	@ResponseBody
	public WsUserInteraction getUserInteraction(@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId, final HttpServletRequest request)
			throws DunesServerException, RemoteException {

		// Unlike the other execution endpoints, the execution itself is not checked here; whatever
		// getUserInteraction does for an unknown executionId decides the outcome.
		workflowService.ensureWorkflowExists(workflowId);

		final UserInteraction userInteraction = workflowService.getUserInteraction(executionId);

		final String wfExecutionHRef = WorkflowControllerUtils.buildWorkflowExecutionHref(request, workflowId,
				executionId);
		final WsUserInteraction result = new WsUserInteraction(userInteraction);

		// Links are derived from the execution href; for example ".../executions/X" gives
		// ".../executions/X/interaction", with a "down" link to
		// ".../executions/X/interaction/presentation" and an "add" link to the interaction href
		// itself.
		result.setHRef(wfExecutionHRef + "/interaction");
		result.addLink(new Link("up", wfExecutionHRef));
		result.addLink(new Link("down", result.getHRef() + "/presentation"));
		result.addLink(new Link("add", result.getHRef()));

		return result;
	}

	/**
	 * Answers a user interaction of a workflow execution. The 'body' of this HTTP request contains workflow
	 * instantiation parameters in JSON format.
	 * 
	 * @param workflowId
	 *            workflow id.
	 * @param executionId
	 *            specifies execution for answering the interaction.
	 * @param ctx
	 *            encapsulates parameters for answering the interaction.
	 * @param request
	 * 
	 * @throws DunesServerException
	 * @throws RemoteException
	 */
	@RequestMapping(value = "{executionId}/interaction", method = RequestMethod.POST)
	@ResponseBody
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void answerUserInteraction(@PathVariable("workflowId") final String workflowId,
			@PathVariable("executionId") final String executionId, @RequestBody final ExecutionContext ctx,
			final HttpServletRequest request) throws DunesServerException, RemoteException {

		workflowService.ensureWorkflowExists(workflowId);
		// The interaction must exist before any parameters are converted or validated.
		workflowService.ensureUserInteractionExists(executionId);

		final List<Parameter> parameters = WsParameterUtils.toParameters(ctx.getParameters());

		// Interaction parameters are validated against the key "workflowId:executionId", not the
		// workflow id alone, so they are checked as answers for this particular execution.
		presentationService.validateParameters(workflowId + ":" + executionId, parameters);

		workflowService.answerUserInteraction(executionId, parameters);
	}

	private QueryResultsProcessor createLinkProcessor(final int maxResult, final int startIndex,
			final List<IQueryCondition> conditions, final List<IQuerySortOrder> sortOrders) {

		final QueryResultsProcessor.QueryResultsProcessorBuilder builder = new QueryResultsProcessor.QueryResultsProcessorBuilder();

		// The offset and the limit are applied after conditions and orderings, so startIndex
		// counts positions in the filtered, sorted results.
		builder.offset(startIndex);
		builder.limit(maxResult);
		builder.withDetails(true);

		// Executions are queried under the system-objects namespace, and that namespace is also
		// passed to the converter methods.
		builder.namespace(QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value());
		builder.conditions(conditions);
		builder.orderings(sortOrders);

		// Properties are read through the bean getter named by propertyName. NoSuchMethodException
		// is rethrown unchanged so the processor can tell a missing property apart from a getter
		// that fails; any other failure, including an exception thrown inside the getter, is
		// wrapped in RestApiException.
		builder.propertyGetter(new QueryResultsProcessor.PropertyGetter() {
			@Override
			public Object get(final Object obj, final String propertyName) throws NoSuchMethodException {
				final PropertyDescriptor desc = new PropertyDescriptor(propertyName, obj.getClass());
				try {
					return desc.getReadMethod().invoke(obj, (Object[]) null);
				} catch (final NoSuchMethodException e) {
					throw e;
				} catch (final Exception e) {
					throw new RestApiException(e);
				}
			}
		});

		// Only toInventoryItem is used by this processor; both toQueryResultElement variants throw
		// UnsupportedOperationException, so a builder setting that routes results through them
		// would fail on the first element.
		builder.converter(new QueryResultsProcessor.VCOObjectConverter() {

			@Override
			public IQueryResultElement toQueryResultElement(final String namespace, final Object serverObj,
					final List<String> keys) {
				throw new UnsupportedOperationException("Not implemented yet!!!"); //$NON-NLS-1$
			}

			@Override
			public InventoryItem toInventoryItem(final String namespace, final Object serverObj, final List<String> keys) {
				return WorkflowControllerUtils.toInventoryItem((WorkflowExecution) serverObj, keys);
			}

			@Override
			public IQueryResultElement toQueryResultElement(final String namespace, final Object serverObj,
					final List<String> keys, final boolean withDetails) {
				throw new UnsupportedOperationException("Not implemented yet!!!"); //$NON-NLS-1$
			}
		});

		return builder.build();
	}

}
