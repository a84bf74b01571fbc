/*
 * Declares the task operations: create, read one or all, list by workflow, partial update, delete,
 * suspend, resume and listing the workflow executions recorded for a task, each able to throw
 * RemoteException or DunesServerException.
 */
package com.vmware.o11n.sdk.task;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Task service interface
 */
public interface TaskService        {

    Task createTask(Task task) throws RemoteException, DunesServerException;

    void deleteTask(String id) throws RemoteException, DunesServerException;

    Task getTask(String id) throws RemoteException, DunesServerException;

    List<Task> getAllTasks() throws RemoteException, DunesServerException;

    List<Task> getAllTasksForWorkflowId(String workflowId) throws RemoteException, DunesServerException;

    /**
     * Takes a TaskData rather than a Task, so only the fields that class carries can be changed
     * after creation.
     */
    Task updateTask(String id, TaskData updatedTask) throws RemoteException, DunesServerException;

    void resumeTask(String id) throws RemoteException, DunesServerException;

    void suspendTask(String id) throws RemoteException, DunesServerException;

    List<WorkflowExecution> getExecutions(String id) throws RemoteException, DunesServerException;
}
