package com.vmware.o11n.service.tasks;

import ch.dunes.mbean.util.scheduler.SchedulableRunnable;
import ch.dunes.model.task.Task;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.ITaskManagementService;
import com.vmware.o11n.service.IWorkflowManagementService;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task to be executed.
 */
public class RunnableTask extends SchedulableRunnable {

	// Logger object to issue messages
	private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
	// The task to be executed
	private Task task;
	// The task runner
	private TaskRunner taskRunner;
	/**
	 * Task states used here: 1 scheduled, 2 running, 3 finished, 4 suspended, -1 failed, -2
	 * canceled.
	 */
	private final TaskCenter taskCenter;
	private final VcoSecurityService securityService;
	private final IWorkflowManagementService workflowManagementService;
	private final IWorkflowRuntimeService workflowRuntimeService;
	private ITaskManagementService taskManagementService;
	
	public RunnableTask(Task aTask, TaskCenter taskCenter, VcoSecurityService securityService,
			IWorkflowManagementService workflowManagementService,
			ITaskManagementService taskManagementService, IWorkflowRuntimeService workflowRuntimeService) throws ParseException
	{
		task = aTask;
		this.taskCenter = taskCenter;
		this.securityService = securityService;
		this.workflowManagementService = workflowManagementService;
		this.taskManagementService = taskManagementService;
		this.workflowRuntimeService = workflowRuntimeService;
	}

	/**
	 * This is the method that will be called by the scheduler. The method calls
	 * taskRunner to do the task. In the case of recurrence, the task is
	 * rescheduled through the task center afterwards.
	 */
	public void doRun() {
		try {
			// refresh the task
			task = taskManagementService.getTaskForId(task.getId());
			int state = task.getState();
			// Task has already been suspended (4) or canceled (-2), shutdown
			if(state == Task.STATE_SUSPENDED || state == Task.STATE_CANCELED) {
				log.debug("Task has already been suspended/canceled state: {}", state);
			} else {
				// Start the task
				log.debug("==== Task '" + task.getName() + "' started...");
	
				// then set the last execution time
				Date executionDate = new Date();
				task.setLastExecutionDate(executionDate);
	
				// And update the task status
				updateTaskState(Task.STATE_RUNNING, executionDate);
	
				// Get the runner
				taskRunner = new TaskRunner(task, workflowManagementService, securityService, workflowRuntimeService);
				if (taskRunner == null) {
					log.debug("Unable to create task runner");
					throw new DunesServerException("Unable to create task runner");
				}
				// And execute it
				taskRunner.execute();
				// So the task as ended
				log.debug("==== Task '" + task.getName() + "' finished.");
				// Set status to finish if it's not a recurrent task
				if (!task.isTaskRecurrent()) {
					updateTaskState(Task.STATE_FINISHED, null);
				}
				// Terminate the task runner
				taskRunner.terminate();
			}
		} catch (DunesServerException ex) {
			log.warn("==== Task '" + task.getName() + "' failed");
			// A failure marks the task failed (-1), but a recurrent task is still rescheduled in
			// the finally block.
			updateTaskState(Task.STATE_ERROR, null);
		} catch (Exception ex) {
			log.warn("==== Task '" + task.getName() + "' failed", ex);
			updateTaskState(Task.STATE_ERROR, null);
		} finally {
			// delete this obj from the scheduled tasks
			removeTaskFromScheduler(task);
			if (task.isTaskRecurrent() && task.getState() != Task.STATE_CANCELED) {
				// reschedule the task
				addTaskToScheduler(task);
			}
			// Re-saves a finished state after rescheduling; errors are only logged so they cannot
			// escape the scheduler thread.
			if (task.isFinishedState()) {
				try {
					updateTaskState(task.getState(), null);
				} catch (Exception e) {
					log.error("Error while updating task's state: " + e.getMessage(), e);
				}

			}
		}
	}

	/**
	 * @return Returns the task.
	 */
	public Task getTask() {
		return task;
	}

	public void cancel() {
		if (taskRunner != null) {
			taskRunner.cancel();
		}
	}

	public boolean isRunning() {
		if (taskRunner != null) {
			return taskRunner.isRunning();
		} else {
			return false;
		}
	}
	
	/**
	 * Failures to persist the state are logged and swallowed.
	 */
	public void updateTaskState(int state, Date lastExecutionDate) {
		try {
			taskCenter.updateTaskState(task, state, lastExecutionDate);
		} catch (Exception ex) {
			log.warn("Unable to change state of a task", ex);
		}
	}

	private void addTaskToScheduler(Task aTask) {
		try {
			taskCenter.addTaskToScheduler(aTask);
		} catch(Exception ex) {
			log.warn("Unable to add the task to scheduler", ex);
		}
	}
	
	private void removeTaskFromScheduler(Task aTask) {
		try {
			taskCenter.removeTaskFromScheduler(aTask);
		} catch(Exception ex) {
			log.warn("Unable to remove the task from scheduler", ex);
		}
	}
}
