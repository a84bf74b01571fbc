package com.vmware.o11n.service;

import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Management service of the stored inventory objects (see TaskManagementServiceImpl).
 */
public interface ITaskManagementService {

    Task insertTask(Task aTask, IUserToken userToken) throws DunesServerException;

    void updateTask(Task aTask, IUserToken userToken) throws DunesServerException;

    /**
     * Takes the new state as a bare int together with the last execution date, and no user token,
     * unlike the other task updates.
     */
    void updateTaskState(Task aTask, int aNewState, Date aNewLastExecutionDate) throws DunesServerException;

    Task suspendTask(Task task, IUserToken userToken) throws DunesServerException;

    Task resumeTask(Task task, IUserToken userToken) throws DunesServerException;

    void deleteTask(Task aTask, IUserToken userToken) throws DunesServerException;

    Task getTaskForId(String anId) throws DunesServerException;

    Collection<Task> getAllTasks() throws DunesServerException;

    Collection<Task> getTasksForIds(List<String> taskIds) throws DunesServerException;

    /**
     * Takes two Date bounds, a from date and a to date.
     */
    Collection<Task> getTasksFromDateToDate(Date fromDate, Date toDate) throws DunesServerException;

    Collection<Task> getTasks(Workflow aWorkflow) throws DunesServerException;

    Collection<WorkflowToken> getWorkflowTokens(Task aTask) throws DunesServerException;

    long getChildsCountForTask(Task aTask) throws DunesServerException;

    /**
     * Takes the task id plus the new and old instance ids and returns a boolean. It declares no
     * DunesServerException, unlike the other methods here.
     */
    boolean adoptTask(String taskId, String newInstnceId, String oldInstanceId);
}
