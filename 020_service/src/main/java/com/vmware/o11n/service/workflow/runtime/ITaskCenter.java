package com.vmware.o11n.service.workflow.runtime;

import ch.dunes.model.task.Task;

/**
 * Scheduler of the user scheduled tasks.
 */
public interface ITaskCenter {

    void suspendTask(Task task);

    void resumeTask(Task task);

    /**
     * These three notify the scheduler that a task was inserted, removed or updated.
     */
    void taskHasBeenInserted(Task task);

    void taskHasBeenRemoved(Task task);

    void taskHasBeenUpdated(Task task);
}
