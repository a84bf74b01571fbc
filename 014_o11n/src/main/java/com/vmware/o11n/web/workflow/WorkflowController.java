/*
 * Exposes workflows over HTTP under /workflows. It lists them through the catalog query controller
 * and reads one workflow with links to its sub-resources. It streams the workflow's icon and a
 * rendered diagram image, and lists its tasks and user interactions. It imports and exports
 * workflow files, deletes workflows, and forwards permission calls to the permissions controller.
 * Reads go through WorkflowService, while import, export and delete work on model workflows
 * fetched from the factory client held in the current context, with server-layer failures wrapped
 * in RestApiException. Import and export share one file format: the workflow XML plus its version
 * history XML, written and read by the same file manager.
 */
package com.vmware.o11n.web.workflow;

import ch.dunes.io.ObfuscatedFileManager;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.sdk.queryservice.NoSuchAdaptorException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.QueryIconException;
import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.task.Task;
import com.vmware.o11n.sdk.task.TaskService;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.sdk.workflow.WorkflowService;
import com.vmware.o11n.sdk.workflow.adapter.UserInteractionAdapter;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.sdk.workflow.model.Workflow;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.interactions.UserInteractionControllerUtils;
import com.vmware.o11n.web.inventory.CatalogServiceController;
import com.vmware.o11n.web.inventory.model.InventoryItemsList;
import com.vmware.o11n.web.permissions.PermissionsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;
import com.vmware.o11n.web.presentation.model.UserInteractionsList;
import com.vmware.o11n.web.task.TaskControllerUtils;
import com.vmware.o11n.web.task.model.WsTaskList;
import com.vmware.o11n.web.workflow.model.WsWorkflow;
import com.vmware.o11n.workflow.schemadesigner.WorkflowDiagramPainter;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistry;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service providing methods for accessing workflows.
 */
@Controller
@RequestMapping("/workflows")
public class WorkflowController extends BaseController {

	/**
	 * Suffix for exported file names. Its text after the dot is also passed to the file manager as
	 * the content type on both read and write, so import and export must agree on it.
	 */
	private static final String WORKFLOW_FILE_EXTENSION = ".workflow";

	@Autowired
	private WorkflowService workflowService;

	@Autowired
	private TaskService taskService;

	@Autowired
	private InventoryService inventoryService;

	@Autowired
	private CatalogServiceController catalogController;

	@Autowired
	private PermissionsController permissionsController;
	
	/**
	 * The expression is true unless the property is literally 'false', so when the property is
	 * absent the usage check is on. The field initializer only holds if the bean is built without
	 * injection. Read through shouldCheckDependenciesBeforeDelete.
	 */
	@Value("#{environment['ch.dunes.validate.check-use-on-delete'] != 'false'}")
    private boolean checkUsageBeforeDelete = false;

	/**
	 * Get all workflows.
	 *
	 * @param maxResult - optional query parameter specifying maximum number of
	 *        results to return
	 * @param startIndex - optional query parameter specifying index from which
	 *        the results should start
	 * @param isQueryCount - optional query parameter specifying if the request
	 *        is only for finding the number of result rows
	 * @param keys - optional property names to return with each element
	 * @param conditions - optional filter properties to select only some elements
	 * @param sortOrders - optional elements specifying the order in which the
	 *        result items will be retrieved. The value should be delimited by
	 *        semicolon where the first part is the property name and the second
	 *        part is boolean - true for ascending and false for descending
	 *        order.
	 * @param tags - optional tags to filter the elements by
	 * @param request - to construct link hrefs
	 * @return a list with information about all workflows
	 * @throws NoSuchAdaptorException the no such adaptor exception
	 * @throws QueryException the query exception
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	@ResponseBody
	public InventoryItemsList getAllWorkflows(
			@RequestParam(value = "maxResult",
					defaultValue = "2147483647") final int maxResult,
			@RequestParam(value = "startIndex", defaultValue = "0") final int startIndex,
			@RequestParam(value = "queryCount", defaultValue = "false") final boolean isQueryCount,
			@RequestParam(value = "keys", required = false) final List<String> keys,
			@RequestParam(value = "conditions", required = false) final List<String> conditions,
			@RequestParam(value = "sortOrders", required = false) final List<String> sortOrders,
			@RequestParam(value = "tags", required = false) final List<String> tags,
			final HttpServletRequest request) throws NoSuchAdaptorException,
			QueryException {
		// Paging, filtering, sorting and counting are delegated to the catalog controller for the
		// System/Workflow type. The callback then rewrites each result link's href to point at
		// this controller, using the link's "id" attribute.
		return this.catalogController.findSimpleListQuery("System",
				"Workflow", maxResult, startIndex, isQueryCount, keys,
				conditions, sortOrders, null, tags, request, new LinkPostProcessor() {
					@Override
					public void postProcessLink(Link link) {
						link.setHRef(WorkflowControllerUtils.buildWorflowHref(request, link.getAttributeValue("id")));
					}
				});
	}

	/**
	 * Get an existing workflow by id.
	 *
	 * @param id - the workflow id
	 * @return the workflow with the specified id
	 * @throws DunesServerException the vc o server exception
	 * @throws RemoteException the remote exception
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseBody
	public WsWorkflow getWorkflow(@PathVariable("id") final String id, final HttpServletRequest request)
			throws DunesServerException, RemoteException,
			UnsupportedEncodingException {

		// Fails before the lookup when the id is unknown, so getWorkflow below is only reached for
		// existing ids.
		this.workflowService.ensureWorkflowExists(id);

		Workflow workflow = this.workflowService.getWorkflow(id);

		WsWorkflow result = new WsWorkflow(workflow);

		// The sub-resource links below are built by appending to this href, so it must be set
		// first; for example, an href ending in /workflows/abc gives /workflows/abc/icon.
		result.setHRef(WorkflowControllerUtils.buildWorflowHref(request, id));
		// The parent link points at the workflow's folder in the system-object inventory tree,
		// built from the namespace, "/Workflows" and the workflow's parent path.
		result.addLink(new Link("up",
				InventoryServiceUtils.buildInventoryHref(request,
						QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value()
								+ "/" + "Workflows", workflow.getParentPath())));

		result.addLink(new Link("executions", result.getHRef() + "/executions"));
		result.addLink(new Link("presentation", result.getHRef() + "/presentation"));
		result.addLink(new Link("tasks", result.getHRef() + "/tasks"));
		result.addLink(new Link("icon", result.getHRef() + "/icon"));
		result.addLink(new Link("schema", result.getHRef() + "/schema"));
		result.addLink(new Link("permissions", result.getHRef() + "/permissions"));
		result.addLink(new Link("interactions", result.getHRef() + "/interactions"));

		return result;
	}
	
	/**
	 * Gets the icon of a workflow.
	 *
	 * @param workflowId 
	 * 			the workflow id
	 * @param request 
	 * 			the HttpServletRequest
	 * @param response
	 * 			the HttpServletResponse
	 * @throws DunesServerException
	 * 			the vcoserver exception
	 * @throws RemoteException
	 * 			the remote exception
	 * @throws UnsupportedEncodingException
	 *            the unsupported encoding exception
	 */
	@RequestMapping(value = "/{id}/icon", method = RequestMethod.GET)
	@ResponseBody
	public void downloadWorkflowIcon(@PathVariable("id") final String workflowId, 
			final HttpServletRequest request, final HttpServletResponse response) throws DunesServerException, RemoteException,
		UnsupportedEncodingException {
	
		// An unknown id is rejected here before the model lookup.
		workflowService.ensureWorkflowExists(workflowId);
		
		final Workflow workflow = this.workflowService.getWorkflow(workflowId);
		
		byte[] icon = null;
		
		String iconId = workflow.getIconId();
		
		ResourceElement iconResource = null;
		
		// This default type is kept for the generic type icon and replaced by the resource's own
		// MIME type when a custom icon is loaded.
		String mimeType = "image/png";
		
		// There are three outcomes. An icon id whose resource exists yields that resource's bytes
		// and type. An icon id with no resource leaves icon null and ends in the "No icon found"
		// error. No icon id falls back to the generic workflow type icon.
		if (StringUtils.hasText(iconId)) {
			iconResource = VcoContextHolder.getFactoryClient().getResourceElementForId(iconId);
			if (null != iconResource) {
				// Content has to be loaded before it can be read from the resource element.
				iconResource.loadContent();
				icon = iconResource.getResourceElementContent().getContent();
				mimeType = iconResource.getMimeType();
			}
		} else {
			// Query errors from the inventory service are rethrown as RestApiException with the
			// same message.
			try {
				// object has no icon itself, get generic workflow icon
				icon = inventoryService.getIconForType("System:Workflow", null);
			} catch (final QueryIconException qie) {
				throw new RestApiException(qie.getMessage(), qie);
			} catch (final NoSuchAdaptorException nsae) {
				throw new RestApiException(nsae.getMessage(), nsae);
			}
		}
		
		// The bytes go straight to the servlet stream; the method returns nothing for Spring to
		// serialize.
		if (icon != null) {
		
			try {
				response.setContentType(mimeType);
				response.getOutputStream().write(icon);
				
			} catch (IOException ioe) {
				throw new RestApiException(ioe.getMessage(), ioe);
			}
		}
		else {
			throw new RestApiException("No icon found for workflow");
		}
	}

	/**
	 * Renders the workflow's diagram as a PNG directly into the response. The palette registry is
	 * built from custom palette groups loaded from server resources plus the advanced groups, with
	 * end statuses taken from the factory client. Existence is checked through the service first,
	 * then the model workflow is fetched from the factory client for drawing.
	 */
	@RequestMapping(value = "/{id}/schema", method = RequestMethod.GET)
	@ResponseBody
	public void downloadWorkflowSchema(@PathVariable("id") final String workflowId, 
			final HttpServletRequest request, final HttpServletResponse response) throws DunesServerException, RemoteException {
		
		workflowService.ensureWorkflowExists(workflowId);
		
		// Custom groups are added before the advanced ones, and the list is handed to the registry
		// in that order.
		List<PaletteGroup> groups = new ArrayList<PaletteGroup>();
		groups.addAll(PaletteGroupFactory.createCustomPalettesGroupsFromResources(VcoContextHolder.getFactoryClient()));
		groups.addAll(PaletteGroupFactory.createAdvancedPaletteGroups());
		
		PaletteElementRegistry registry = new PaletteElementRegistry(groups, PaletteGroupFactory.getEndStatuses(VcoContextHolder.getFactoryClient()));
		WorkflowDiagramPainter painter = new WorkflowDiagramPainter();
		try {
			// An I/O failure while drawing into the stream becomes RestApiException.
			painter.drawWorkflowDiagramImage(VcoContextHolder.getFactoryClient().getWorkflowForId(workflowId), registry, response.getOutputStream());
			response.setContentType("image/png");
		} catch (IOException ioe) {
			throw new RestApiException(ioe.getMessage(), ioe);
		}
	}
	
	/**
	 * Get all tasks for a workflow.
	 *
	 * @param workflowId - the workflow id
	 * @param request - to construct HREFs to be added as links to
	 *            the result
	 * @return a list of links to all the tasks.
	 * @throws RemoteException the remote exception
	 * @throws DunesServerException the vc o server exception
	 */
	@RequestMapping(value = "/{workflowId}/tasks", method = RequestMethod.GET)
	@ResponseBody
	public WsTaskList getAllTasksForWorkflow(
			@PathVariable("workflowId") final String workflowId,
			final HttpServletRequest request)
					throws RemoteException, DunesServerException {

		workflowService.ensureWorkflowExists(workflowId);

		final List<Task> allTasks = taskService.getAllTasksForWorkflowId(workflowId);

		final WsTaskList result = new WsTaskList();
		// The "add" link uses an empty task id, which gives the base task href.
		result.addLink(new Link("add", TaskControllerUtils.buildTaskHref(request, "")));

		// One link is added per task, in the order the task service returns them; an empty list
		// yields only the "add" link.
		for (final Task task : allTasks) {
			result.addLink(TaskControllerUtils.buildTaskLink(request, task));
		}

		return result;
	}

	/**
	 * Get all user interactions for a workflow.
	 *
	 * @param workflowId - the workflow id
	 * @param request - to construct HREFs to be added as links to
	 *            the result
	 * @return a list of links to all the interactions.
	 * @throws RemoteException the remote exception
	 * @throws DunesServerException the vc o server exception
	 */
	@RequestMapping(value = "/{workflowId}/interactions", method = RequestMethod.GET)
	@ResponseBody
	public UserInteractionsList getAllUserInteractionsForWorkflow(
			@PathVariable("workflowId") final String workflowId,
			final HttpServletRequest request)
					throws RemoteException, DunesServerException {

		workflowService.ensureWorkflowExists(workflowId);

		final List<UserInteraction> userInteractions = workflowService.getAllUserInteractionsForWorkflow(workflowId);

		// A null list from the service is reported as not found, while an empty list gives an
		// empty result with count 0.
		if (userInteractions == null) {
			throw new ResourceNotFoundException();
		}

		final UserInteractionsList interactionList = new UserInteractionsList();

		for (UserInteraction userInteraction : userInteractions) {
			// Each element is cast to UserInteractionAdapter because the link builder takes that
			// type; the last argument is the link's rel.
			final Link link = UserInteractionControllerUtils.buildUserInteractionLink(request, (UserInteractionAdapter) userInteraction, "interaction");
			interactionList.addLink(link);
		}

		// The count equals the number of links added; for example, three interactions give three
		// links and count 3.
		interactionList.setCount(userInteractions.size());

		return interactionList;
	}
	
	/**
	 * Import a workflow.
	 *
	 * @param categoryId the category id
	 * @param overwrite the overwrite flag
	 * @param file the file to be imported
	 * @param request the http request
	 * @param response the http response
	 */
	@RequestMapping(value = "", method = RequestMethod.POST)
	@ResponseBody
	public void importWorkflow(@RequestParam("categoryId") final String categoryId, 
			@RequestParam(value = "overwrite", defaultValue = "false", required = false) final boolean overwrite,
			@RequestParam("file") final MultipartFile file, final HttpServletRequest request, final HttpServletResponse response) {

		// Without a file part nothing is done, and the response keeps its default status.
		if (file == null) {
			return;
		}

		WorkflowCategory category;
		try {
			// The category is resolved before the file is read, so an unknown category fails as
			// not found without any parsing.
			category = VcoContextHolder.getFactoryClient().getWorkflowCategoryForId(categoryId);
			if (category == null) {
				throw new ResourceNotFoundException("Category ID not found: " + categoryId);
			}
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}

		ch.dunes.model.workflow.Workflow workflow;
		try {
			// The private overload parses the file, checks versions and imports. On success the
			// response is 202 with a Location header made of the current request path plus the new
			// workflow id.
			workflow = importWorkflow(category, file.getInputStream(), overwrite);
			
			// If the import returns null, no status or header is set.
			if (null != workflow) {
				response.setStatus(HttpStatus.ACCEPTED.value());
				response.setHeader("Location", WebContainerUtils.appendToCurrentPath(request, workflow.getId()));
			}
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
	}
	
	/**
	 * Export a workflow with the specified ID.
	 *
	 * @param id the workflow ID
	 * @param request the http request
	 * @param response the http response
	 * @throws UnsupportedEncodingException the unsupported encoding exception 
	 * @throws RemoteException the remote exception
	 * @throws DunesServerException the vcoserver exception
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = {
	        "application/zip",
	        "application/octet-stream"})
	public void export(@PathVariable("id") final String id, final HttpServletRequest request,
			final HttpServletResponse response)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {

		// This handler shares the GET /{id} path with getWorkflow; Spring picks it when the
		// request accepts zip or octet-stream. The existence check gives not found for unknown ids
		// before the model lookup.
		this.workflowService.ensureWorkflowExists(id);

		final ch.dunes.model.workflow.Workflow workflow = getWorkflowForId(id);
		// For example, a workflow named Backup is written under the name Backup.workflow.
		String filename = workflow.getName() + WORKFLOW_FILE_EXTENSION;
		
        writeToResponseAsZipAttachment(response, filename,
                new ResponseWriterCallback() {
                    @Override
                    public void writeInResponseStream(ServletOutputStream sos) {
                        // The callback writes the content into the servlet stream. The null third
                        // argument passes no owner string to the writer.
                        saveWorkflow(workflow, sos, null);
                    }
                });

	}
	
	
	/**
	 * Delete a workflow with the specified ID.
	 *
	 * @param workflowId the workflow ID
	 * @param request the HTTP request
	 * @param force the force flag
	 * @param forceDeleteLocked the forceDeleteLocked flag
	 * @param response the http response
	 */
	@RequestMapping(value = "/{workflowId}", method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteWorkflow(@PathVariable("workflowId") final String workflowId, 
			final HttpServletRequest request,
			@RequestParam(value = "force", defaultValue = "false", required = false) final boolean force,
			@RequestParam(value = "forceDeleteLocked", defaultValue = "false", required = false) final boolean forceDeleteLocked,
			final HttpServletResponse response) {
		
		// getWorkflowForId throws ResourceNotFoundException for unknown ids, so no separate
		// existence check is made here.
		ch.dunes.model.workflow.Workflow workflow = getWorkflowForId(workflowId);
		
		try {
			// forceDeleteLocked only skips this editability check, while force skips the lock and
			// usage checks below. Both default to false, so a plain DELETE runs every check.
			if (!forceDeleteLocked && !OperationsUtilities.isEditable(workflow)) {
				// sendError writes a 409, and the early return leaves the workflow untouched.
				response.sendError(HttpStatus.CONFLICT.value(), "Workflow '" + workflow.getName() + "' is not editable and cannot be deleted.");
				return;
			}
			if (!force) {
				if (workflow.isLocked()) {
					response.sendError(HttpStatus.CONFLICT.value(), "Workflow '" + workflow.getName() + "' is locked. Specify '?force=true' parameter to delete it.");
					return;
				}
				
				// Usage checks run only when the check-use-on-delete property is not 'false' and
				// force is off. Package usage and WorkflowHelper's removability are checked in
				// turn, and either failing gives the same 409 message.
				if (shouldCheckDependenciesBeforeDelete()) {
					boolean isUsed = PackageHelper.checkForUsed(workflow);
					
					if (isUsed) {
						response.sendError(HttpStatus.CONFLICT.value(), "Workflow '" + workflow.getName() + "' is in use. Specify '?force=true' parameter to delete it.");
						return;
					}
					
					if (!WorkflowHelper.canRemoveWorkflow(workflow)) {
						response.sendError(HttpStatus.CONFLICT.value(), "Workflow '" + workflow.getName() + "' is in use. Specify '?force=true' parameter to delete it.");
						return;
					}
				}
			}
			
			// The category is captured before deletion so its cached list can be updated after the
			// server removes the workflow.
			WorkflowCategory category = workflow.getWorkflowCategory();
			
			// delete workflow from vco jvm
			VcoContextHolder.getFactoryClient().deleteWorkflow(workflow);
			
			// Keeps the locally held category's workflow list in step with the server; without
			// this step the list would still hold the deleted object.
			category.getWorkflows().remove(workflow);
		} catch (RemoteException e) {
			// Each checked failure, including I/O from sendError, is rethrown as RestApiException
			// with the same message.
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
	}

	// Permissions
	@RequestMapping(value = "/{id}/permissions", method = RequestMethod.GET)
	@ResponseBody
	public WsPermissionsList getPermissionsForObject(@PathVariable final String id, final HttpServletRequest request,
			final HttpServletResponse response) throws DunesServerException, RemoteException, UnsupportedEncodingException {

		// Each permission endpoint below forwards to permissionsController with the resource type
		// fixed to Workflows and the path ids passed unchanged.
		return permissionsController.getPermissionsForObject(PermissionsService.ResourceType.Workflows, id, request, response);
	}

	/**
	 * Responds 204 with no body once the rules are removed by the permissions controller.
	 */
	@RequestMapping(value = "/{id}/permissions", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deletePermissionsForObject(@PathVariable final String id, final HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {

		permissionsController.deletePermissionsForObject(PermissionsService.ResourceType.Workflows, id, request);
	}

	/**
	 * Responds 201 with the list that the permissions controller returns for the inserted rules.
	 */
	@RequestMapping(value = "/{id}/permissions", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.CREATED)
	@ResponseBody
	public WsPermissionsList insertPermissionsForObject(@PathVariable final String id, final @RequestBody WsPermissionsList permissions,
			final HttpServletRequest request, final HttpServletResponse response)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {

		return permissionsController.insertPermissionsForObject(PermissionsService.ResourceType.Workflows, id, permissions, request, response);
	}

	@RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.GET)
	@ResponseBody
	public WsPermission getPermissionRule(@PathVariable final String id, @PathVariable final String ruleId,
			final HttpServletRequest request, final HttpServletResponse response) throws DunesServerException, RemoteException,
			UnsupportedEncodingException {

		return permissionsController.getPermissionRule(PermissionsService.ResourceType.Workflows, id, ruleId, request, response);
	}

	@RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deletePermissionRule(@PathVariable final String id, @PathVariable final String ruleId, final HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {

		permissionsController.deletePermissionRule(PermissionsService.ResourceType.Workflows, id, ruleId, request);
	}

	/**
	 * Forwards the request body as the new permission for ruleId and responds 204 with no body.
	 */
	@RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.PUT)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void updatePermissionRule(@PathVariable final String id, @PathVariable final String ruleId,
			final @RequestBody WsPermission newPermission, final HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {

		permissionsController.updatePermissionRule(PermissionsService.ResourceType.Workflows, id, ruleId, newPermission, request);
	}

	/**
	 * Builds the export file. It loads the workflow content and serializes it to XML, loads the
	 * content of the version history items and serializes the history, then hands both XML strings
	 * to the file manager. Each load call precedes its serialization because the writers read the
	 * loaded content.
	 */
	private void saveWorkflow(ch.dunes.model.workflow.Workflow workflow, OutputStream stream, String obfuscator) {
		XmlWorkflowContentWriter writer = new XmlWorkflowContentWriter();

		workflow.loadContent();
		final String xml = writer.getXmlContentFromWorkflow(workflow);

		XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();

		VersionHistory vh = workflow.getVersionHistory();
		vh.loadItemsContent();

		final String vhXml = vhWriter.writeAsXml(vh);

		try {
			// substring(1) drops the leading dot from the extension. An I/O failure, possibly
			// after part of the stream was written, becomes RestApiException.
			ObfuscatedFileManager.writeContent(stream, WORKFLOW_FILE_EXTENSION.substring(1), xml, obfuscator, vhXml);
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
	}
	
	/**
	 * Turns a null lookup into not found and wraps remote or server errors, so callers get either
	 * a workflow or an unchecked exception.
	 */
	private ch.dunes.model.workflow.Workflow getWorkflowForId(String workflowId) {
		try {
			ch.dunes.model.workflow.Workflow workflow = VcoContextHolder.getFactoryClient().getWorkflowForId(workflowId);
			if (workflow == null) {
				throw new ResourceNotFoundException("Workflow ID not found: " + workflowId);
			}
			return workflow;
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads a workflow file, validates it, compares versions with any existing workflow of the
	 * same id, and imports it into the category through the factory client. The steps are: parse
	 * the file, parse the XML, require a name, attach the category, check versions only when the
	 * file carries an id, import, then refresh the cached objects.
	 */
	private ch.dunes.model.workflow.Workflow importWorkflow(WorkflowCategory category, InputStream inputStream, boolean overwrite) {
		XmlWorkflowContentReader reader = new XmlWorkflowContentReader();

		ObfuscatedFileManager fm = null;
		try {
			fm = ObfuscatedFileManager.readContent(inputStream, WORKFLOW_FILE_EXTENSION.substring(1));
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
		// Both the workflow XML and the version history XML come from the one parsed file.
		final String xmlContent = fm.getContentAsString();
		final String xmlVersionHistory = fm.getVersionHistoryContent();
		ch.dunes.model.workflow.Workflow workflow = (ch.dunes.model.workflow.Workflow) reader.readFromXml(xmlContent);
		// The reader reports parse errors through hasError rather than by throwing, so this check
		// must come before the workflow is used.
		if (reader.hasError()) {
			throw new RestApiException("Not a valid workflow file");
		}
		
		// Names that are empty or only whitespace are rejected.
		if (!StringUtils.hasText(workflow.getName())) {
			throw new RestApiException("Workflow name cannot be empty");
		}
		
		// Copies the owner recorded in the file onto the workflow content before it is imported.
		workflow.getWorkflowContent().setObfuscationOwner(fm.getOwner());
		workflow.setWorkflowCategory(category);
		
		// Files without an id skip the lookup and the version check and are imported as given.
		if (workflow.getId() != null) {
			URI uri;
			try {
				// The URI built from the imported workflow is used both to find an existing
				// workflow and to get the import status.
				uri = URIGenerator.toUri(workflow);
			} catch (UnsupportedEncodingException e) {
				throw new RestApiException(e.getMessage(), e);
			}

			ch.dunes.model.workflow.Workflow old;
			try {
				old = (ch.dunes.model.workflow.Workflow)URIGenerator
						.fromUri(uri, VcoContextHolder.getFactoryClient(), ConvertorContext.REMOTE_CONTEXT);
			} catch (RemoteException e) {
				throw new RestApiException(e.getMessage(), e);
			} catch (DunesServerException e) {
				throw new RestApiException(e.getMessage(), e);
			}

            // When a workflow with this id already exists, its category is invalidated. This
            // happens even when overwrite is false and the import is then refused.
            if (old != null) {
                old.getWorkflowCategory().invalidate();
            }

			int check;
			// Worked example: with overwrite false, a status of -1 or 0 aborts the import, and any
			// other status continues. With overwrite true, the status is never fetched.
			if (!overwrite) {
				try {
					check = PackageHelper.getImportStatus(VcoContextHolder.getFactoryClient(), uri, workflow.getVersion());
				} catch (RemoteException e) {
					throw new RestApiException(e.getMessage(), e);
				} catch (DunesServerException e) {
					throw new RestApiException(e.getMessage(), e);
				}
				// existing version is newer (-1) or equal (0)
				if (check == -1 || check == 0) {
					throw new IllegalStateException("Imported version is smaller or equal to existing version. Specify '?overwrite=true' parameter to overwrite existing workflow.");
				}
			}
		}	

		// Every import sets this fixed object name before the factory client call.
		workflow.setObjectName("workflow:name=generic");
		// The history XML from the file is wrapped in a new VersionHistory and passed along with
		// the content.
		VersionHistory vh = VersionHistory.newWithXmlContent(xmlVersionHistory);
		try {
			// The returned workflow replaces the local one, so callers get the instance produced
			// by the server call.
			workflow = VcoContextHolder.getFactoryClient().importWorkflow(workflow,
                    workflow.getWorkflowContent(), vh, null);
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}
		
		// The imported instance is invalidated before it is added to the category and returned.
		workflow.invalidate();

		// The workflow is added to the category's cached list only if it is missing, so
		// reimporting an existing workflow does not list it twice. The category is then set on the
		// returned instance.
		if (!category.getWorkflows().contains(workflow)) {
			category.getWorkflows().add(workflow);
			workflow.setWorkflowCategory(category);
		}
		
		return workflow;
	}

	/**
	 * Returns the injected flag; true unless the property is set to 'false'.
	 */
	private boolean shouldCheckDependenciesBeforeDelete() {
        return this.checkUsageBeforeDelete;
    }
	
}
