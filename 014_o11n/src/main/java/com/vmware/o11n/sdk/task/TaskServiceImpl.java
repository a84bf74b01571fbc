/*
 * Implements task operations against the factory client from BaseService. Every task lookup by id
 * goes through getDunesTaskForId, and every returned task is built by buildTask, which wraps the
 * server task in a TaskAdapter and converts its parameters. createTask validates dates, workflow,
 * input parameters and recurrence before inserting; updateTask applies only non-null TaskData
 * fields and saves once; resume and suspend check the task's current state first. Credentials of
 * the current session are set on created tasks and on finished tasks being changed.
 */
package com.vmware.o11n.sdk.task;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.IllegalStateTransitionException;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.service.BaseService;
import com.vmware.o11n.sdk.util.WorkflowServiceUtils;
import com.vmware.o11n.sdk.workflow.adapter.WorkflowExecutionAdapter;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.web.presentation.model.PresentationExecution;
import com.vmware.o11n.web.presentation.service.PresentationService;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;

/**
 * Implementation of the {@link TaskService}
 */
@Component
public class TaskServiceImpl extends BaseService implements TaskService {

    /**
     * Used only to validate create-time input parameters, by running a presentation execution and
     * then deleting it.
     */
    @Autowired
    private PresentationService presentationService;

    public TaskServiceImpl() {
    }

    public TaskServiceImpl(IVSOFactoryClient vcoFactory) {
        super(vcoFactory);
    }

    /**
     * Local checks run before any server call, so a missing date or workflow ID fails fast; for
     * example a start of 10:00 with an end of 09:00 is rejected, while an end equal to the start
     * passes because before() is strict.
     */
    @Override
    public Task createTask(Task task) throws RemoteException, DunesServerException {
        if (task.getStartDate() == null) {
            throw new IllegalArgumentException("Task's run date is not specified.");
        }
        if (task.getWorkflowId() == null) {
            throw new IllegalArgumentException("Task's workflow ID is not specified.");
        }
        if (task.getEndDate() != null && task.getEndDate().before(task.getStartDate())) {
            throw new IllegalArgumentException("Task's end date is before task's start date.");
        }

        Workflow wf = getFactoryClient().getWorkflowForId(task.getWorkflowId());
        if (wf == null) {
            throw new ResourceNotFoundException("Workflow with id " + task.getWorkflowId() + " does not exist.");
        }
        // Content is loaded before wf.getParameters() is read for the check below.
        wf.loadContent();
        WorkflowServiceUtils.validateRequestParameters(task.getInputParameters(), wf.getParameters());

        // A second check through the presentation service, whose formatted validation errors
        // become the IllegalArgumentException message.
        validateRequestParameters(task.getWorkflowId(), task.getInputParameters());
        validateRecurrence(task.getRecurrencePattern(), task.getRecurrenceCycle());

        ch.dunes.model.task.Task dunesTask = new ch.dunes.model.task.Task(null);
        dunesTask.setExecutionDate(task.getStartDate());
        dunesTask.setRecurrenceEndDate(task.getEndDate());
        dunesTask.setRecurrencePattern(task.getRecurrencePattern());
        dunesTask.setRecurrenceCycle(task.getRecurrenceCycle());
        dunesTask.setRestartMode(task.getStartMode());

        // A blank or whitespace-only name such as "  " falls back to the workflow's name, since
        // hasText needs a non-whitespace character.
        if (StringUtils.hasText(task.getName())) {
            dunesTask.setName(task.getName());
        } else {
            dunesTask.setName(wf.getName());
        }

        dunesTask.setDescription(task.getDescription());
        dunesTask.setWorkflow(wf);

        // The task is given the calling session's user name and a password prepared from its
        // session ID.
        assignCredentials(dunesTask);

        dunesTask.setParameters(WorkflowServiceUtils.createWorkflowTokenAttributes(task.getInputParameters()));
        ch.dunes.model.task.Task createdTask = getFactoryClient().insertTask(dunesTask);

        // The object returned by insertTask, not the local dunesTask, is converted for the
        // response.
        return buildTask(createdTask);
    }

    /**
     * Looks the task up first so an unknown id raises ResourceNotFoundException before the factory
     * client's deleteTask is called.
     */
    @Override
    public void deleteTask(String id) throws RemoteException, DunesServerException {
        ch.dunes.model.task.Task task = getDunesTaskForId(id);
        getFactoryClient().deleteTask(task);
    }

    @Override
    public Task getTask(String id) throws RemoteException, DunesServerException {
        ch.dunes.model.task.Task dunesTask = getDunesTaskForId(id);
        return buildTask(dunesTask);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<Task> getAllTasks() throws RemoteException, DunesServerException {
        Collection<ch.dunes.model.task.Task> tasks = getFactoryClient().getAllTasks();
        ArrayList<Task> result = new ArrayList();
        for (ch.dunes.model.task.Task dunesTask : tasks) {
            result.add(buildTask(dunesTask));
        }

        return result;
    }

    /**
     * Asks the workflow for its tasks instead of filtering all tasks; a null task collection
     * yields an empty list rather than an error.
     */
    @Override
    public List<Task> getAllTasksForWorkflowId(String workflowId)
            throws RemoteException, DunesServerException {
        Workflow wf = getFactoryClient().getWorkflowForId(workflowId);
        if (wf == null) {
            throw new ResourceNotFoundException("Workflow with id " + workflowId + " does not exist.");
        }

        List<Task> result = new ArrayList();
        @SuppressWarnings("rawtypes")
        Collection tasks = wf.getTasks();
        if (tasks != null) {
            for (@SuppressWarnings("unchecked")
                    Iterator<ch.dunes.model.task.Task> i = tasks.iterator(); i.hasNext();) {
                ch.dunes.model.task.Task dunesTask = i.next();
                result.add(buildTask(dunesTask));
            }
        }
        return result;
    }

    /**
     * Each non-null TaskData field overwrites the stored one in memory; if a recurrence check
     * throws, the factory client's updateTask is never reached.
     */
    @Override
    public Task updateTask(String id, TaskData taskData) throws RemoteException, DunesServerException {
        ch.dunes.model.task.Task dunesTask = getDunesTaskForId(id);
        // Captured before any edit so the credential decision uses the state the task had when
        // fetched.
        boolean wasTaskFinished = dunesTask.isFinishedState();
        // Stays false when every field is null, in which case nothing is saved and the current
        // task is just returned.
        boolean needUpdate = false;
        if (taskData.getDescription() != null) {
            dunesTask.setDescription(taskData.getDescription());
            needUpdate = true;
        }
        if (taskData.getName() != null) {
            dunesTask.setName(taskData.getName());
            needUpdate = true;
        }
        if (taskData.getRecurrenceCycle() != null) {
            // Validated with the incoming pattern, or the stored one when only the cycle is sent.
            validateRecurrence(taskData.getRecurrencePattern() != null ? taskData.getRecurrencePattern()
                    : dunesTask.getRecurrencePattern(), taskData.getRecurrenceCycle());
            dunesTask.setRecurrenceCycle(taskData.getRecurrenceCycle());
            needUpdate = true;
        }
        if (taskData.getRecurrenceEndDate() != null) {
            dunesTask.setRecurrenceEndDate(taskData.getRecurrenceEndDate());
            needUpdate = true;
        }
        if (taskData.getRecurrenceStartDate() != null) {
            dunesTask.setExecutionDate(taskData.getRecurrenceStartDate());
            needUpdate = true;
        }
        // When both pattern P and cycle C are sent, the pair (P, C) is validated twice: once in
        // the cycle branch and again here, because the cycle has already been set.
        if (taskData.getRecurrencePattern() != null) {
            // The cycle set above, or the stored one when only the pattern is sent.
            validateRecurrence(taskData.getRecurrencePattern(), dunesTask.getRecurrenceCycle());
            dunesTask.setRecurrencePattern(taskData.getRecurrencePattern());
            needUpdate = true;
        }
        if (taskData.getStartMode() != null) {
            dunesTask.setRestartMode(taskData.getStartMode());
            needUpdate = true;
        }

        if (needUpdate) {
            // Only tasks that were finished and actually changed get fresh credentials from the
            // current session.
            if (wasTaskFinished) {
                assignCredentials(dunesTask);
            }
            getFactoryClient().updateTask(dunesTask);
        }
        // Re-reads through getTask so the response reflects the task as the server now returns it,
        // also when nothing was changed.
        return getTask(id);
    }

    /**
     * Only a suspended task can be resumed; any other state raises IllegalStateTransitionException
     * without a resume call.
     */
    @Override
    public void resumeTask(String id) throws RemoteException, DunesServerException {
        ch.dunes.model.task.Task task = getDunesTaskForId(id);
        // state 4: suspended
        if (task.getState() == ch.dunes.model.task.Task.STATE_SUSPENDED) {
            getFactoryClient().resumeTask(task);
        } else {
            throw new IllegalStateTransitionException();
        }
    }

    /**
     * Pending and running tasks can be suspended; any other state, including already suspended,
     * raises IllegalStateTransitionException.
     */
    @Override
    public void suspendTask(String id) throws RemoteException, DunesServerException {
        ch.dunes.model.task.Task task = getDunesTaskForId(id);

        // only tasks in state 1 or 2 may be suspended
        if (task.getState() == ch.dunes.model.task.Task.STATE_PENDING
            || task.getState() == ch.dunes.model.task.Task.STATE_RUNNING) {
            getFactoryClient().suspendTask(task);
        } else {
            throw new IllegalStateTransitionException();
        }

    }

    /**
     * Shared by every read path here: converts the stored parameters, lets TaskAdapter copy the
     * other fields, then attaches the parameters.
     */
    public static Task buildTask(ch.dunes.model.task.Task dunesTask) throws RemoteException, DunesServerException {
        List<Parameter> params = WorkflowServiceUtils.createParameters(dunesTask.getParameters());
        Task result = new TaskAdapter(dunesTask);
        result.setInputParameters(params);
        return result;
    }

    /**
     * Each workflow token recorded for the task becomes a WorkflowExecutionAdapter, in the order
     * the collection yields them.
     */
    @Override
    public List<WorkflowExecution> getExecutions(String id) throws RemoteException, DunesServerException {
        getDunesTaskForId(id); //just for check whether task exists or not

        @SuppressWarnings({"rawtypes", "unchecked"}) Collection<WorkflowToken> wfTokens =
                    getFactoryClient().getWorkflowTokensForTaskId(id);
        List<WorkflowExecution> executions = new ArrayList();
        for (WorkflowToken wfToken : wfTokens) {
            executions.add(new WorkflowExecutionAdapter(wfToken));
        }
        return executions;
    }

    /**
     * Turns a null lookup result into ResourceNotFoundException naming the id.
     */
    private ch.dunes.model.task.Task getDunesTaskForId(String id) throws RemoteException, DunesServerException {
        ch.dunes.model.task.Task task = getFactoryClient().getTaskForId(id);
        if (task == null) {
            throw new ResourceNotFoundException("Task with id " + id + " does not exist.");
        }
        return task;
    }

    /**
     * The RecurrencePattern is built only to see whether it parses and is then discarded; a
     * ParseException becomes IllegalArgumentException with the original as cause.
     */
    private void validateRecurrence(String pattern, String cycle) {
        try {
            new RecurrencePattern(pattern, cycle);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Task's recurrence pattern and/or cycle are not valid.", e);
        }
    }

    /**
     * Validity and errors are read before the execution is deleted, and deletion happens before
     * the decision, so the execution is removed on both the valid and the invalid path.
     */
    private void validateRequestParameters(String workflowId, List<Parameter> parameters) {
        PresentationExecution execution = presentationService.executePresentation(workflowId, parameters);
        boolean isValidExecution = execution.isValid();
        Errors errors = execution.getValidationErrors();
        // Delete the execution since it is not necessary any more.
        presentationService.deleteExecution(execution.getId());
        if (!isValidExecution) {
            throw new IllegalArgumentException(WorkflowServiceUtils.formatErrors(errors));
        }
    }

    /**
     * Sets the running user to the current token's principal, cast to String, and the running
     * password to the current session ID prepared by PasswordTokenUtils.
     */
    private void assignCredentials(ch.dunes.model.task.Task task) throws RemoteException, DunesServerException {
        IUserToken userToken = getFactoryClient().getToken();
        task.setRunningUserName((String) userToken.getPrincipal());
        task.setRunningPassword(PasswordTokenUtils.prepare(getFactoryClient().getSessionID()));
    }
}
