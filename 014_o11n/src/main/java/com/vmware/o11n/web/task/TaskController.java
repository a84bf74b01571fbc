package com.vmware.o11n.web.task;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.IllegalStateTransitionException;
import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.sdk.task.Task;
import com.vmware.o11n.sdk.task.TaskService;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.permissions.PermissionsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;
import com.vmware.o11n.web.presentation.model.PresentationExecutionsList;
import com.vmware.o11n.web.task.model.WsTask;
import com.vmware.o11n.web.task.model.WsTaskData;
import com.vmware.o11n.web.task.model.WsTaskList;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * Controller class responsible for supporting actions for Task resources from the API - GET execution requests,
 * modify task and delete task.
 *
 */
@Controller
@RequestMapping("/tasks")
public class TaskController extends BaseController {

	@Autowired
	private PermissionsController permissionsController;

	@Autowired
	private TaskService taskService;

	/**
	 * GET /tasks
	 *
	 * @param request
	 * @return
	 * @throws RemoteException
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	public @ResponseBody WsTaskList getTasks(HttpServletRequest request) throws RemoteException,
			DunesServerException {
		// Every task is loaded, so the count set below is the full number of tasks and the list is
		// never paged.
		List<Task> allTasks = taskService.getAllTasks();
		WsTaskList result = new WsTaskList();

		// Add link for adding tasks
		result.addLink(new Link("add", TaskControllerUtils.buildTaskHref(request, "")));

		// Each task adds one "down" link after the single "add" link, so a list of n tasks carries
		// n + 1 links.
		for (Task task : allTasks) {
			Link link = TaskControllerUtils.buildTaskLink(request, task);
			result.addLink(link);
		}

		// The relations holder may be absent, so the count is only set when one exists.
		if (result.getRelations() != null) {
			result.getRelations().setCount(allTasks.size());
		}

		return result;
	}

	/**
	 * GET /tasks/{id}
	 *
	 * @param id
	 * @param request
	 * @return
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	public @ResponseBody WsTask getTask(@PathVariable String id, HttpServletRequest request)
			throws RemoteException, DunesServerException {
		// Get the task
		Task task = taskService.getTask(id);
		// Build and return the task structure
		return TaskControllerUtils.buildWsTask(id, request, task);
	}

	/**
	 * Creates a new task.
	 *
	 * @param task
	 * @param request
	 * @param response
	 * @throws RemoteException
	 * @throws IOException
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "", method = RequestMethod.POST)
	public void createTask(@RequestBody WsTask task, HttpServletRequest request,
			HttpServletResponse response) throws RemoteException, DunesServerException, IOException {

		// buildTask throws IllegalArgumentException for a blank name or one over the length limit,
		// before the service is ever called.
		Task resultTask = taskService.createTask(TaskControllerUtils.buildTask(task));

		// A null result from the service is answered with 400 rather than an exception. A created
		// task gets 202 and a Location header built from the new id.
		if (resultTask != null) {
			response.setStatus(HttpStatus.ACCEPTED.value());
			response.setHeader("Location", TaskControllerUtils.buildTaskHref(request,
					resultTask.getId()));
		} else {
			response.sendError(HttpStatus.BAD_REQUEST.value());
		}
	}

	/**
	 * modifies the state/metadata of an existing task.
	 *
	 * @param taskId
	 * @param taskData
	 * @param request
	 * @return
	 * @throws RemoteException
	 * @throws IllegalStateTransitionException
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.POST)
	public @ResponseBody
	WsTask updateTask(@PathVariable("id") String taskId,
			@RequestBody WsTaskData taskData, HttpServletRequest request) throws RemoteException,
			DunesServerException {
		// Name, description and schedule are saved before any state change. If the state later
		// turns out to be invalid, those edits have already been stored when the exception is
		// thrown.
		Task resultTask = taskService.updateTask(taskId, TaskControllerUtils.buildTaskData(taskData));

		// Only SUSPENDED and PENDING count as requested transitions. PENDING is handled as a
		// resume, while a null state leaves the task's state alone.
		if (WsTask.TaskState.SUSPENDED.equals(taskData.getState())) {
			taskService.suspendTask(taskId);
		} else if (WsTask.TaskState.PENDING.equals(taskData.getState())) {
			taskService.resumeTask(taskId);
		} else if (taskData.getState() != null) {
			// state is something else than SUSPENDED or PENDING
			throw new IllegalStateTransitionException();
		}

		// reload the task so that the task with the latest state is returned
		resultTask = taskService.getTask(resultTask.getId());

		// The task is rebuilt from the reloaded copy, so its href uses the id held by the service
		// rather than the path variable.
		return TaskControllerUtils.buildWsTask(resultTask.getId(), request, resultTask);
	}

	/**
	 * Deletes a task from the system
	 *
	 * @param taskId
	 * @throws RemoteException
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteTask(@PathVariable("id") String taskId, HttpServletRequest request)
			throws RemoteException, DunesServerException {
		// Delete the task
		taskService.deleteTask(taskId);
	}

	/**
	 * GET /tasks/{id}/executions
	 *
	 * @param request
	 * @return
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/executions", method = RequestMethod.GET)
	public @ResponseBody PresentationExecutionsList getExecutions(@PathVariable String id,
			HttpServletRequest request) throws RemoteException, DunesServerException {
		// Get the task
		Task task = taskService.getTask(id);
		// Get executions for the task
		List<WorkflowExecution> executions = taskService.getExecutions(id);
		// Instantiate and build the return object
		PresentationExecutionsList list = new PresentationExecutionsList();
		// Add URI to the task from the list
		list.addLink(new Link("up", TaskControllerUtils.buildTaskHref(request, id)));
		// Add executions to the list
		for (WorkflowExecution execution : executions) {
			// Every execution link points under the task's workflow, so a task with no workflow id
			// passes null here for each execution.
			Link link = WorkflowControllerUtils.buildExecutionLink(request, task.getWorkflowId(),
					execution, null);
			list.addLink(link);
		}
		return list;
	}

	/**
	 * Retrieves the permission rules defined on top of a Task object
	 *
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/permissions", method = RequestMethod.GET)
	public @ResponseBody
	WsPermissionsList getPermissionsForObject(@PathVariable String id, HttpServletRequest request,
			HttpServletResponse response) throws DunesServerException, RemoteException,
			UnsupportedEncodingException {
		// The permission endpoints below all forward to the shared permissions controller with the
		// Tasks resource type. They differ from the other resource types only in that type.
		return permissionsController.getPermissionsForObject(PermissionsService.ResourceType.Tasks, id, request,
				response);
	}

	/**
	 * Removes all the permissions rules defined on top of an object
	 *
	 * @param id
	 * @param request
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/permissions", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deletePermissionsForObject(@PathVariable String id, HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {

		// This removes every rule on the task. The single-rule delete further down removes only
		// one.
		permissionsController.deletePermissionsForObject(PermissionsService.ResourceType.Tasks, id, request);
	}

	/**
	 * Insert new permissions on top of an object
	 *
	 * @param id
	 * @param data
	 * @param request
	 * @param response
	 * @return
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/permissions", method = RequestMethod.POST)
	@ResponseBody
	@ResponseStatus(HttpStatus.CREATED)
	public WsPermissionsList insertPermissionsForObject(@PathVariable String id,
			@RequestBody WsPermissionsList data, HttpServletRequest request,
			HttpServletResponse response) throws DunesServerException, RemoteException,
			UnsupportedEncodingException {
		return permissionsController.insertPermissionsForObject(PermissionsService.ResourceType.Tasks, id, data,
				request, response);
	}

	/**
	 * returns a specific permission rule
	 *
	 * @param id
	 * @param ruleId
	 * @param request
	 * @param response
	 * @return
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.GET)
	public @ResponseBody
	WsPermission getPermissionRule(@PathVariable String id, @PathVariable String ruleId,
			HttpServletRequest request, HttpServletResponse response) throws DunesServerException,
			RemoteException, UnsupportedEncodingException {
		return permissionsController.getPermissionRule(PermissionsService.ResourceType.Tasks, id, ruleId, request,
				response);
	}

	/**
	 * removes the specified permission rule
	 *
	 * @param id
	 * @param ruleId
	 * @param request
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deletePermissionRule(@PathVariable String id, @PathVariable String ruleId,
			HttpServletRequest request) throws DunesServerException, RemoteException,
			UnsupportedEncodingException {
		permissionsController.deletePermissionRule(PermissionsService.ResourceType.Tasks, id, ruleId, request);
	}

	/**
	 * updates a permission rule
	 *
	 * @param id
	 * @param ruleId
	 * @param newPermission
	 * @param request
	 * @throws RemoteException
	 */
	@RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.PUT)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void updatePermissionRule(@PathVariable String id, @PathVariable String ruleId,
			@RequestBody WsPermission newPermission, HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {
		permissionsController.updatePermissionRule(PermissionsService.ResourceType.Tasks, id, ruleId, newPermission,
				request);
	}

}
