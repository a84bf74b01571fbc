package com.vmware.o11n.web.task;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.task.Task;
import com.vmware.o11n.sdk.task.TaskData;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.common.model.WsParameter;
import com.vmware.o11n.web.common.model.WsParameterUtils;
import com.vmware.o11n.web.task.model.WsTask;
import com.vmware.o11n.web.task.model.WsTaskData;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;
import com.vmware.o11n.web.workflow.model.WsWorkflow;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * Utility class for the service that handles tasks. Offers access to common properties and method
 * routines used by the controller responsible for task related business rules.
 *
 */
public class TaskControllerUtils {

	/**
	 * Both buildTask and buildTaskData apply this limit. For example, a 101-character name is
	 * rejected while a 100-character name is accepted.
	 */
	private static final int MAX_TASK_NAME_LEGTH = 100;

	public static final String TASK_SERVICE_ROOT_PATH = "/tasks";

	/**
	 * Converts the numeric state representation to a text one
	 *
	 * @param stateCode
	 * @return
	 */
	public static String toStateString(int stateCode) {
		// Codes without a mapping become UNKNOWN, so this method never fails on an unexpected
		// code.
		WsTask.TaskState state = computeTaskState(stateCode);
		return state.xmlEnumValue;
	}

	/**
	 * Given a state code compute corresponding TaskState enumerated value.
	 *
	 * @param state
	 * @return
	 */
	public static WsTask.TaskState computeTaskState(int state) {

		// The numbers must match toStateInt below. Each state maps to one code: CANCELED -2, ERROR
		// -1, PENDING 1, RUNNING 2, FINISHED 3, SUSPENDED 4. Any other code is UNKNOWN.
		if (state == ch.dunes.model.task.Task.STATE_CANCELED) {
			return WsTask.TaskState.CANCELED;
		}

		if (state == ch.dunes.model.task.Task.STATE_ERROR) {
			return WsTask.TaskState.ERROR;
		}

		if (state == ch.dunes.model.task.Task.STATE_FINISHED) {
			return WsTask.TaskState.FINISHED;
		}

		if (state == ch.dunes.model.task.Task.STATE_PENDING) {
			return WsTask.TaskState.PENDING;
		}

		if (state == ch.dunes.model.task.Task.STATE_RUNNING) {
			return WsTask.TaskState.RUNNING;
		}

		if (state == ch.dunes.model.task.Task.STATE_SUSPENDED) {
			return WsTask.TaskState.SUSPENDED;
		}

		return WsTask.TaskState.UNKNOWN;
	}

	/**
	 * Computes the startMode enumeration value, given the start mode value returned by the server
	 *
	 * @param startMode
	 * @return
	 */
	public static WsTask.StartMode computeStartMode(int startMode) {
		// Zero is the only code read as NORMAL, and every other value is read as
		// START_IN_THE_PAST. This is the reverse of toStartCodeInt, which writes 1 for
		// START_IN_THE_PAST.
		if (startMode == 0) {
			return WsTask.StartMode.NORMAL;
		}
		return WsTask.StartMode.START_IN_THE_PAST;
	}

	/**
	 * builds the self (task) reference
	 *
	 * @param request
	 * @param id
	 * @return
	 */
	public static String buildTaskHref(HttpServletRequest request, String id) {
		// Passing an empty id yields the collection URI ending in "/tasks/", and callers use that
		// for the "add" and "up" links.
		StringBuilder servletUri = new StringBuilder(
				WebContainerUtils.getAbsoluteContextPath(request));

		servletUri.append(TASK_SERVICE_ROOT_PATH);
		servletUri.append("/");
		servletUri.append(id);

		return servletUri.toString();
	}

	/**
	 * Builds the &lt;Relation link&gt; object
	 *
	 * @param request
	 * @param task
	 * @return
	 */
	public static Link buildTaskLink(HttpServletRequest request, Task task) {
		// Create a new link to the task
		Link link = new Link("down", TaskControllerUtils.buildTaskHref(request,
				task.getId()));

		// Add task attributes to the link
		link.addAttribute(new WsAttribute("name", task.getName()));
		link.addAttribute(new WsAttribute("state", TaskControllerUtils
				.toStateString(task.getState())));
		link.addAttribute(new WsAttribute("description", task.getDescription()));

		String canEditValue = Boolean.toString(task.isCanEdit());
		link.addAttribute(new WsAttribute("canEdit", canEditValue));

		String canExecuteValue = Boolean.toString(task.isCanExecute());
		link.addAttribute(new WsAttribute("canExecute", canExecuteValue));

		// The optional attributes are left out when their value is null rather than being sent
		// empty.
		if (task.getWorkflowName() != null) {
			link.addAttribute(new WsAttribute("workflowName", task.getWorkflowName()));
		}

		// When the workflow UUID is not specified, the link to it is not built
		if (task.getWorkflowId() != null) {
			link.addAttribute(new WsAttribute("workflowHref",
					WorkflowControllerUtils.buildWorflowHref(request, task.getWorkflowId())));
		}

		return link;
	}

	/**
	 * Computes the task representation
	 *
	 * @param id
	 * @param request
	 * @param task
	 * @return
	 */
	public static WsTask buildWsTask(String id, HttpServletRequest request, Task task) {
		// The href is built from the id passed in, not from the task itself. The "executions",
		// "remove" and "permissions" links are then derived from that href, so it must be set
		// before them.
		WsTask wsTask = new WsTask(task);

		wsTask.setParameters(TaskControllerUtils.buildParameters(task));
		wsTask.setWorkflow(TaskControllerUtils.buildWorkflow(task, request));

		wsTask.setHRef(TaskControllerUtils.buildTaskHref(request, id));

		// Adding relations
		wsTask.addLink(new Link("up", TaskControllerUtils.buildTaskHref(request, "")));
		wsTask.addLink(new Link("executions", wsTask.getHRef() + "/executions"));
		wsTask.addLink(new Link("remove", wsTask.getHRef()));
		wsTask.addLink(new Link("permissions", wsTask.getHRef() + "/permissions"));

		return wsTask;
	}

	/**
	 * Builds and returns the workflow for a given task.
	 *
	 * @param task
	 * @param request
	 * @return
	 */
	private static WsWorkflow buildWorkflow(Task task, HttpServletRequest request) {
		// A workflow object is always attached, even when the task has no workflow id or name.
		WsWorkflow workflow = new WsWorkflow();
		workflow.setId(task.getWorkflowId());
		workflow.setHRef(WorkflowControllerUtils
				.buildWorflowHref(request, task.getWorkflowId()));
		workflow.setName(task.getWorkflowName());
		return workflow;
	}

	/**
	 * Converts and returns the List<WsParameter> object
	 *
	 * @param task
	 * @return
	 */
	public static List<WsParameter> buildParameters(Task task) {
		// A null list and an empty list both produce null, so the response has no parameters
		// element in either case.
		if (task.getInputParameters() != null) {
			if (!task.getInputParameters().isEmpty()) {
				List<WsParameter> inputs = new ArrayList<WsParameter>(task.getInputParameters()
						.size());
				for (Parameter param : task.getInputParameters()) {
					inputs.add(new WsParameter(param));
				}
				return inputs;
			}
		}
		return null;
	}

	/**
	 * Instantiates, initializes and returns the Task object based on the
	 * info retrieved from a WsTask object.
	 *
	 * @param wsTask
	 * @return
	 */
	public static Task buildTask(WsTask wsTask) {
		// Creating a task requires a name with at least one non-whitespace character and at most
		// 100 characters.
		if (!StringUtils.hasText(wsTask.getName())) {
			throw new IllegalArgumentException("Task name is mandatory");
		} else
			if (wsTask.getName().length() > MAX_TASK_NAME_LEGTH) {
				throw new IllegalArgumentException("Task name exceeds max lenght of "
						+ MAX_TASK_NAME_LEGTH + " characters");
			}

		Task task = new Task();

		task.setStartDate(wsTask.getStartDate());
		task.setEndDate(wsTask.getEndDate());

		task.setName(wsTask.getName());
		task.setDescription(wsTask.getDescription());

		// A missing start mode defaults to NORMAL, which is code 0.
		task.setStartMode(TaskControllerUtils.toStartCodeInt(wsTask.getStartMode() != null ? wsTask
				.getStartMode() : WsTask.StartMode.NORMAL));
		task.setRecurrencePattern(wsTask.getRecurrencePattern());
		task.setRecurrenceCycle(TaskControllerUtils.toRecurrenceCycleString(wsTask
				.getRecurrenceCycle()));

		task.setWorkflowId(WorkflowControllerUtils.getWorkflowIdFromHref(wsTask.getWorkflow()));

		task.setInputParameters(WsParameterUtils.toParameters(wsTask.getParameters()));

		// A null or unmapped state is stored as 0.
		task.setState(TaskControllerUtils.toStateInt(wsTask.getState()));

		return task;
	}

	/**
	 * Instantiates, initializes and returns the TaskData object based on the info retrieved from a
	 * WsTaskData object.
	 *
	 * @param wsTaskData
	 * @return
	 */
	public static TaskData buildTaskData(WsTaskData wsTaskData) {
		// On update, a null name means "unchanged". A name that is empty or only whitespace is
		// rejected.
		if (StringUtils.hasText(wsTaskData.getName())) {
			if (wsTaskData.getName().length() > MAX_TASK_NAME_LEGTH) {
				throw new IllegalArgumentException("Task name exceeds max lenght of "
						+ MAX_TASK_NAME_LEGTH + " characters");
			}
		} else
			if (wsTaskData.getName() != null && !StringUtils.hasText(wsTaskData.getName())) {
				// name can be null (not set) but is invalid if it contains only spaces
				throw new IllegalArgumentException("Task name is mandatory");
			}

		TaskData taskData = new TaskData();

		// metadata
		taskData.setDescription(wsTaskData.getDescription());
		taskData.setName(wsTaskData.getName());

		// scheduling
		taskData.setRecurrenceCycle(TaskControllerUtils.toRecurrenceCycleString(wsTaskData
				.getRecurrenceCycle()));
		taskData.setRecurrenceEndDate(wsTaskData.getRecurrenceEndDate());
		// The execution date from the request is stored as the recurrence start date.
		taskData.setRecurrenceStartDate(wsTaskData.getExecutionDate());
		taskData.setRecurrencePattern(wsTaskData.getRecurrencePattern());
		// The start mode is only set when one is given, because toStartCodeInt would fail on null.
		if (wsTaskData.getStartMode() != null) {
			taskData.setStartMode(TaskControllerUtils.toStartCodeInt(wsTaskData.getStartMode()));
		}

		// state
		taskData.setState(TaskControllerUtils.toStateInt(wsTaskData.getState()));

		return taskData;
	}

	/**
	 * Computes the scheduling cycle for the schedulable workflow
	 *
	 * @param recurrenceCycle
	 * @return
	 */
	public static WsTask.RecurrenceCycle computeRecurrenceCycle(String recurrenceCycle) {
		// A missing cycle is read as one-time. Any text that is not one of the six known values
		// throws a RestApiException.
		if (recurrenceCycle == null) {
			return WsTask.RecurrenceCycle.ONE_TIME;
		}
		if ("one-time".equals(recurrenceCycle)) {
			return WsTask.RecurrenceCycle.ONE_TIME;
		}
		if ("every-minutes".equals(recurrenceCycle)) {
			return WsTask.RecurrenceCycle.EVERY_MINUTES;
		}
		if ("every-hours".equals(recurrenceCycle)) {
			return WsTask.RecurrenceCycle.EVERY_HOURS;
		}
		if ("every-days".equals(recurrenceCycle)) {
			return WsTask.RecurrenceCycle.EVERY_DAYS;
		}
		if ("every-weeks".equals(recurrenceCycle)) {
			return WsTask.RecurrenceCycle.EVERY_WEEKS;
		}
		if ("every-months".equals(recurrenceCycle)) {
			return WsTask.RecurrenceCycle.EVERY_MONTHS;
		}
		throw new RestApiException("Unknown task recurrence cycle '" + recurrenceCycle + "'.");
	}

	/**
	 * Converts the enumerated representation for the recurrence cycles to a text one.
	 *
	 * @param cycle
	 * @return
	 */
	public static String toRecurrenceCycleString(WsTask.RecurrenceCycle cycle) {
		// Null passes through as null, so an unset cycle stays unset.
		return cycle != null ? cycle.xmlEnumValue : null;
	}

	/**
	 * Converts the enumerated representation of the start mode for a schedulable workflow to a server
	 * accepted integer representation
	 *
	 * @param startMode
	 * @return
	 */
	public static int toStartCodeInt(WsTask.StartMode startMode) {
		// Switching on a null enum throws NullPointerException, so callers must pass a value that
		// is not null.
		switch (startMode) {
			case START_IN_THE_PAST:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Converts the enumerated state representation of a task to a server accepted integer
	 * representation
	 *
	 * @param state
	 * @return
	 */
	public static int toStateInt(WsTask.TaskState state) {
		// These codes are the inverse of computeTaskState. UNKNOWN and null both fall through to
		// 0, which has no state of its own.
		if (state == WsTask.TaskState.CANCELED) {
			return ch.dunes.model.task.Task.STATE_CANCELED;
		}

		if (state == WsTask.TaskState.ERROR) {
			return ch.dunes.model.task.Task.STATE_ERROR;
		}

		if (state == WsTask.TaskState.FINISHED) {
			return ch.dunes.model.task.Task.STATE_FINISHED;
		}

		if (state == WsTask.TaskState.PENDING) {
			return ch.dunes.model.task.Task.STATE_PENDING;
		}

		if (state == WsTask.TaskState.RUNNING) {
			return ch.dunes.model.task.Task.STATE_RUNNING;
		}

		if (state == WsTask.TaskState.SUSPENDED) {
			return ch.dunes.model.task.Task.STATE_SUSPENDED;
		}

		return 0;
	}

}
