package com.vmware.o11n.service.cluster;

import ch.dunes.model.task.Task;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.service.tasks.RunnableTask;
import com.vmware.o11n.service.tasks.TaskCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task scheduler implementation for cluster mode.
 */
public class ClusterTaskCenter extends TaskCenter {

	private static final Logger log = LoggerFactory.getLogger(ClusterTaskCenter.class);

	private NodeService nodeService;
	
	@Override
	public void cancelTask(Task task) {
		// A task held in this node's scheduler is unscheduled; either way, its state is persisted
		// as -2 (canceled).
		if (scheduledTasks.get(task.getId()) != null) {
			removeTaskFromScheduler(task);
			updateTaskState(task, Task.STATE_CANCELED); // canceled
		} else {
			//task is not on the current node, so its state is updated at DB level
			updateTaskState(task, Task.STATE_CANCELED); // canceled
		}
	}

	@Override
	public void suspendTask(Task task) {
		if (scheduledTasks.get(task.getId()) != null) {
			removeTaskFromScheduler(task);
			updateTaskState(task, Task.STATE_SUSPENDED); // suspended
		} else {
			//task is not on the current node, so its state is updated at DB level
			updateTaskState(task, Task.STATE_SUSPENDED); // suspended
		}
	}

	@Override
	public void resumeTask(Task task) {
		// The state is stored before the task is added to the scheduler, so the scheduled copy
		// carries state 1.
		updateTaskState(task, Task.STATE_PENDING); // scheduled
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
		// Only tasks already held by this node are rescheduled; updates to tasks on other nodes
		// are ignored.
		if (scheduledTasks.get(task.getId()) != null) {
			removeTaskFromScheduler(task);
			addTaskToScheduler(task);
		}
	}

	public void checkTasks() {
		
		//do nothing if node is not running
		if (!nodeService.isNodeRunning()) {
			return;
		}
		
		log.debug("Task check initiated...");
				
		// Works on a snapshot of the keys so that the scheduler map can change while the tasks are
		// processed.
		List<String> taskIds = new ArrayList<String>(scheduledTasks.keySet());
		if (!taskIds.isEmpty()) {
			try {
				Collection<Task> fetchedTasks = taskManagementService.getTasksForIds(taskIds);
				for (String taskId : taskIds) {
					Task fetchedTask = getFetchedTask(taskId, fetchedTasks);
					processTask(taskId, fetchedTask);
				}
			} catch (DunesServerException ex) {
				log.error("Unable to get tasks for ids: ", ex);
			} 
		}
		
		log.debug("Task check completed!");
	}

	public void setNodeService(NodeService nodeService) {
		this.nodeService = nodeService;
	}

	/**
	 * Linear search, so a full check costs O(n²) for n scheduled tasks.
	 */
	private Task getFetchedTask(String taskId, Collection<Task> tasks) {
		for (Task task : tasks) {
			if (task.getId().equals(taskId)) {
				return task;
			}
		}
		return null;
	}
	
	private void processTask(String taskId, Task fetchedTask) {
		log.debug("Checking task: {}", taskId);
		// A task missing from the fetched set is treated as deleted and unscheduled by its id.
		if (fetchedTask == null) {
			log.debug("Task {} already deleted. Removing from scheduler...", taskId);
			removeTaskFromScheduler(taskId);
		} else {
			int taskState = fetchedTask.getState();
			//If task is canceled or suspended, remove it from the scheduler
			if (taskState == Task.STATE_SUSPENDED || taskState == Task.STATE_CANCELED) {
				log.debug("Task {} with state: {}. Removing from scheduler...", taskId, taskState);
				removeTaskFromScheduler(fetchedTask);
			} else {
				RunnableTask runnableTask = scheduledTasks.get(taskId);
				if (runnableTask != null) {
					Task scheduledTask = runnableTask.getTask();
					// A version difference means another node changed the task, so the stored copy
					// replaces the scheduled one.
					if (scheduledTask.getVersion() != fetchedTask.getVersion()) {
						log.debug("Task {} has been changed. Rescheduling...", taskId, taskState);
						removeTaskFromScheduler(scheduledTask);
						addTaskToScheduler(fetchedTask);
					}
				}
			}
		}		
	}

}
