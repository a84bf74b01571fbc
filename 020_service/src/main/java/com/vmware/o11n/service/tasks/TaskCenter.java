package com.vmware.o11n.service.tasks;

import ch.dunes.mbean.util.scheduler.RunnableScheduler;
import ch.dunes.model.task.Task;
import ch.dunes.model.task.TaskHelper;
import ch.dunes.model.util.PolicyConstants;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.ITaskManagementService;
import com.vmware.o11n.service.IWorkflowManagementService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.support.InternalUserExposingServiceWrapper;
import com.vmware.o11n.service.workflow.runtime.ITaskCenter;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Schedules tasks as RunnableTask entries and keeps scheduledTasks (task id to entry) in step with
 * the scheduler.
 */
public class TaskCenter implements ITaskCenter, InitializingBean, DisposableBean {
	
	private static final Logger log = LoggerFactory.getLogger(TaskCenter.class);
	
	@Autowired
	protected ITaskManagementService taskManagementService;
	
	@Autowired
	private IWorkflowManagementService workflowManagementService;
	
	@Autowired
	private VcoSecurityService securityService;
	
	@Autowired
	private IWorkflowRuntimeService workflowRuntimeService;
	
	protected RunnableScheduler<RunnableTask> scheduler;
	protected ConcurrentHashMap<String, RunnableTask> scheduledTasks;
	

	public void addTaskToScheduler(Task aTask) {
		try {
			// The task is reloaded so scheduling uses its stored state and dates; the caller's
			// copy then gets the resulting state.
			Task task = taskManagementService.getTaskForId(aTask.getId());
			addTask(task);
			aTask.setState(task.getState());
		} catch(Exception ex) {
			log.warn("Unable to add a task", ex);
		}
	}
	
	public void removeTaskFromScheduler(Task task) {
		try {
			RunnableTask runnableTask = scheduledTasks.get(task.getId());
			if(runnableTask != null) {
				// A running task is canceled before it is taken off the scheduler.
				if (runnableTask.isRunning()) {
					runnableTask.cancel();
				}
				log.info("Removing task '" + task.getName() + "' to schedule");
				scheduler.remove(runnableTask);
				scheduledTasks.remove(task.getId());
			} 
		} catch(Exception ex) {
			log.warn("Unable to remove a task", ex);
		}
	}
	
	public void removeTaskFromScheduler(String taskId) {
		RunnableTask runnableTask = scheduledTasks.get(taskId);
		if(runnableTask != null) {
			removeTaskFromScheduler(runnableTask.getTask());
		}
	}
	
	/**
	 * Cancel a task if it is running and change its state to cancelled
	 * @param task
	 */
	public void cancelTask(Task task) {
		removeTaskFromScheduler(task);
		// The task is removed first so no scheduled run starts after it is marked canceled.
		updateTaskState(task, Task.STATE_CANCELED);
	}
	
	@Override
	public void suspendTask(Task task) {
		removeTaskFromScheduler(task);
		updateTaskState(task, Task.STATE_SUSPENDED);
	}
	
	@Override
	public void resumeTask(Task task) {
		// The stored state is set to scheduled (1) and the in-memory copy is set too, before
		// addTask runs its suspended (4) check.
		updateTaskState(task, Task.STATE_PENDING);
		task.setState(Task.STATE_PENDING);
		addTaskToScheduler(task);
	}
	
	@Override
	public void taskHasBeenInserted(Task task) {
		addTaskToScheduler(task);
	}
	
	@Override
	public void taskHasBeenRemoved(Task task) {
		removeTaskFromScheduler(task);
	}
	
	@Override
	public void taskHasBeenUpdated(Task task) {
		// Removal followed by addition rebuilds the entry from the updated task.
		removeTaskFromScheduler(task);
		addTaskToScheduler(task);
	}
	
	private int getMaxSizeFromProperty() {
		// Defaults to 10 concurrent tasks when the property is missing or not an integer.
		int retMaxSize = 10;
		String val = System.getProperty("ch.dunes.task.max-concurrent-tasks");
		if (val != null) {
			try {
				retMaxSize = Integer.parseInt(val);
			} catch (NumberFormatException ex) {
				retMaxSize = 10;
			}
		}
		return retMaxSize;
	}
	
	private boolean isTaskScheduled(Task aTask) {
		return scheduledTasks.containsKey(aTask.getId());
	}

	protected void updateTaskState(Task task, int state) {
		updateTaskState(task, state, null);
	}
	
	void updateTaskState(Task task, int state, Date lastExecutionDate) {
		try {
			taskManagementService.updateTaskState(task, state, lastExecutionDate);
		} catch (Exception ex) {
			log.warn("Unable to change state of a task", ex);
		}
	}

	private void addRecurrentTask(Task task) throws ParseException {
		log.debug("==== Task '" + task.getName() + "' is a recurrent one, computing next execution time.");
		// Check to see if it is still in scheduable state
		Date nextExecutionDate = TaskHelper.getNextExecutionDateFromNow(task);
		if (nextExecutionDate != null) {
			// Now mark it as scheduled because we know that we will be adding a next run of this recurrent task
			updateTaskState(task, Task.STATE_PENDING);

			// Next execution time will be determined by the reschedule time
			RunnableTask runnableTask = new RunnableTask(task, this, securityService, workflowManagementService,
					taskManagementService, getWorkflowRuntimeService());
			// Both paths store the entry under the task id after adding it to the scheduler;
			// removeTaskFromScheduler finds it by that id.
			runnableTask.setNextRun(nextExecutionDate.getTime());
			// Add it to the scheduler
			log.info("Adding recurrent task '" + task.getName() + "' to schedule [" + nextExecutionDate + "]");
			scheduler.add(runnableTask);
			// Add it to the task hashmaps
			scheduledTasks.put(task.getId(), runnableTask);
		} else {
			log.info("Reschedule time is after the end recurrence date, task '" + task.getName() + "' will be ignored.");
			updateTaskState(task, Task.STATE_FINISHED);
			removeTaskFromScheduler(task);
		}
	}
	
	private void addOnetimeTask(Task task) throws ParseException {
		// Mark it as scheduled because we know that we will be adding a run of this onetime task
		updateTaskState(task, Task.STATE_PENDING);

		// Launch date is the execution date
		RunnableTask runnableTask = new RunnableTask(task, this, securityService, workflowManagementService,
				taskManagementService, getWorkflowRuntimeService());
		runnableTask.setNextRun(task.getExecutionDate().getTime());
		// Add it to the scheduler
		log.info("Adding task '" + task.getName() + "' to schedule [" + task.getExecutionDate() + "]");
		scheduler.add(runnableTask);
		// Add it to the task hashmaps
		scheduledTasks.put(task.getId(), runnableTask);
	}
	
	protected void addTask(Task task) throws RemoteException, DunesServerException, ParseException {
		// Do not queue suspended tasks
		if (task.getState() != Task.STATE_SUSPENDED) {
			Date now = new Date();

			// We first check to see if task is already scheduled
			if (isTaskScheduled(task)) {
				// Any existing entry is removed so a task never has two scheduled runs.
				removeTaskFromScheduler(task);
			}

			// If this task is a recurrent one, it is added as a task
			if (task.isTaskRecurrent()) { // recurrent schedule
				addRecurrentTask(task);
			} else {
				// Add to scheduler only if its in the future
				if (now.compareTo(task.getExecutionDate()) < 0) {
					addOnetimeTask(task);
				} else if ((task.getRestartMode() == 1) && 
						task.getLastExecutionDate() == null) {
					// if not restored and waitforrestart, then add to scheduler
					// and this should be altered to scheduled state;
					addOnetimeTask(task);
				} else {
					log.info("Task '" + task.getName() + "' is planned in the past [" + task.getExecutionDate() + "], it will be ignored.");
					updateTaskState(task, Task.STATE_ERROR);
				}
			}
		} else {
			log.info("Task '" + task.getName() + "' is suspended, it won't be scheduled.");
		}
	}

	/**
	 * Removes every entry from the scheduler before stopping it; afterwards both fields are null.
	 */
	public void destroy() throws Exception {
		if (scheduledTasks != null) {
			Collection<RunnableTask> col =  scheduledTasks.values();
			if (col != null) {
				Iterator<RunnableTask> iter = col.iterator();
				while (iter.hasNext()) {
					RunnableTask element = iter.next();
					scheduler.remove(element);
				}
			}
			scheduledTasks.clear();
			scheduledTasks = null;
		}
		if (scheduler != null) {
			scheduler.stop();
			scheduler = null;
		}
		log.debug("TaskCenter stopped");
	}

	public void afterPropertiesSet() throws Exception {
		// Services are wrapped before the scheduler starts, so every task run uses the wrapped
		// services.
		taskManagementService = InternalUserExposingServiceWrapper.wrap(taskManagementService, ITaskManagementService.class);
		workflowManagementService = InternalUserExposingServiceWrapper.wrap(workflowManagementService, IWorkflowManagementService.class);
		
		scheduledTasks = new ConcurrentHashMap<String, RunnableTask>();
		scheduler = new RunnableScheduler<RunnableTask>(getMaxSizeFromProperty(), PolicyConstants.TASK_PRIORITY);
		// Start the scheduler
		scheduler.start();
			
		log.debug("TaskCenter started");
	}
	
	private IWorkflowRuntimeService getWorkflowRuntimeService() {
		// Resolved lazily from Bootstrap when injection left it null.
		if (workflowRuntimeService == null) {
			workflowRuntimeService = Bootstrap.getBean(IWorkflowRuntimeService.class);
		}
		return workflowRuntimeService;
	}
	
}
