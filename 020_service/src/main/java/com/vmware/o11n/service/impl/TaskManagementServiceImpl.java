/*
 * Persists scheduled tasks as VmoTask entities and checks permissions before insert, update,
 * delete, suspend and resume, while reads keep only the tasks the current user owns or may view. A
 * task does not keep its runner's password: on insert, or when its credentials change, the
 * supplied password or session is turned into a forked session whose prepared token replaces the
 * running password. When a task completes or is deleted, that session is invalidated and the
 * password masked. Each stored task carries the instance id of the node that runs it; suspend
 * clears it, and resume and adopt set it. Inserts, updates and deletes are announced through the
 * inherited JMS helper after saving.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.security.util.TokenHelper;
import com.vmware.o11n.service.ITaskManagementService;
import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.domain.VmoTask;
import com.vmware.o11n.service.repository.TaskRepository;
import com.vmware.o11n.service.repository.WorkflowTokenSpecs;
import com.vmware.o11n.service.security.AccessRightsVerifier;
import com.vmware.o11n.service.support.DunesObjectConvertor;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * DUNES web service Task management implementation.
 */
@Service
@Transactional
public class TaskManagementServiceImpl extends AbstractManagementService implements ITaskManagementService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskManagementServiceImpl.class);

    /**
     * Stores and queries VmoTask entities; its adoptTask returns how many rows it changed.
     */
    @Autowired
    private TaskRepository repository;

    /**
     * Answers workflow-token queries for tasks; its results are returned without the visibility
     * filter.
     */
    @Autowired
    private IWorkflowRuntimeService runtimeService;

    /**
     * Authenticates credentials and creates, forks, delegates and invalidates the sessions a task
     * runs under.
     */
    @Autowired
    private VcoSecurityService securityService;

    /**
     * Decides ownership and Edit, Execute and View rights on tasks and on the workflows they
     * reference.
     */
    @Autowired
    private AccessRightsVerifier accessVerifier;

    /**
     * Supplies this node's instance id, which is stamped on tasks this node will run.
     */
    @Autowired
    private INodeService nodeService;

    /**
     * Returns the saved task as read back from the entity, or null when aTask is null or saving
     * fails. The userToken argument is not used: permission is checked against the credentials
     * stored in the task.
     */
    @Override
    public Task insertTask(Task aTask, IUserToken userToken) throws DunesServerException {

        Task retTask = null;

        if (aTask != null) {

            Date now = new Date();

            // A past execution date is accepted only for a recurrent task, or for one whose
            // restart mode is 1 and which has no last execution date. For example, a one-off task
            // dated yesterday with restart mode 0 is rejected.
            if ((now.compareTo(aTask.getExecutionDate()) > 0) && !aTask.isTaskRecurrent() &&
                    (aTask.getRestartMode() != 1 || aTask.getLastExecutionDate() != null)) {

                String exceptionMessage = MessageFormat.format("Task \"{0}\" is planned in the past [{1}]!", aTask.getName(),
                        aTask.getExecutionDate());
                throw new DunesServerException(exceptionMessage);
            }

            // The check runs before forking, so no session is forked for a user who lacks Execute
            // rights on the workflow.
            insertTaskSecurityCheck(aTask);

            // From here on, the running password holds a prepared session token instead of the
            // supplied password or session.
            aTask = forkOrCreateSession(aTask);
            // The node that inserts the task becomes the node that runs it.
            aTask.setRunningInstanceId(nodeService.getInstanceId());

            try {
                VmoTask entity = new VmoTask();
                entity.fromModel(aTask);
                // saveAndFlush writes at once, so database errors surface inside this try and make
                // the method return null.
                entity = repository.saveAndFlush(entity);
                retTask = entity.toModel();
                jmsHelper.notifyDunesObjectInsertedInRoot(retTask, false);
            } catch (Exception ex) {
                retTask = null;
                log.warn("Unable to insert a Task", ex);
            }
        }

        return retTask;
    }

    /**
     * Permission failures propagate as thrown. Any later failure is logged and rethrown as a
     * DunesServerException carrying its message. A null or unknown id changes nothing.
     */
    @Override
    public void updateTask(Task aTask, IUserToken userToken) throws DunesServerException {

        if (aTask != null) {

            updateTaskSecurityCheck(aTask);
            try {

                VmoTask entity = findTaskForId(aTask.getId());

                if (entity != null) {

                    Task oldTask = entity.toModel();
                    // A changed user name or password means new credentials: a new session is
                    // forked before the old forked session is released. Both values must be
                    // non-null or this throws.
                    if (!areSameRunningSession(oldTask, aTask)) {
                        // reinitialize sesion. Session changed
                        aTask = forkOrCreateSession(aTask);
                        // The old session is released only after the fork succeeds. If forking
                        // throws, the catch is reached with the old session still valid and
                        // nothing saved.
                        invalidateSession(oldTask);
                    }

                    // avoid overriding runningInstanceId
                    aTask.setRunningInstanceId(entity.getRunningInstanceId());

                    entity.fromModel(aTask);
                    repository.save(entity);

                    jmsHelper.notifyDunesObjectUpdated(aTask, true);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a Task", ex);
                throw new DunesServerException("Unable to update a Task: " + ex.getMessage());
            }
        }
    }

    /**
     * Saves a new state for a stored task without a permission check. A completed task is cleaned
     * first, so its session is released and the masked password and cleaned parameters are what
     * gets saved. Failures are only logged.
     */
    @Override
    public void updateTaskState(Task aTask, int aNewState, Date aNewLastExecutionDate) throws DunesServerException {

        if (aTask != null) {
            aTask.setState(aNewState);
            if (isTaskCompleted(aTask)) {
                cleanTask(aTask);
            }

            try {
                VmoTask entity = findTaskForId(aTask.getId());

                if (entity != null) {
                    // This is set on aTask before fromModel so that the stored node assignment is
                    // kept.
                    aTask.setRunningInstanceId(entity.getRunningInstanceId());
                    entity.fromModel(aTask);

                    // A null date keeps whatever last execution date fromModel set.
                    if (aNewLastExecutionDate != null) {
                        entity.setLastExecutionDate(aNewLastExecutionDate);
                    }

                    repository.save(entity);
                    // The notification is built from the saved entity, so it includes the
                    // overriding last execution date.
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), true);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a Task state", ex);
            }
        }
    }

    /**
     * Suspending only detaches the task from its node by clearing the running instance id; the
     * state is not changed here. The entity is managed inside this transaction, so the change is
     * written on commit without an explicit save. Returns null for a null or unknown task or on
     * failure.
     */
    @Override
    public Task suspendTask(Task task, IUserToken userToken) throws DunesServerException {

        if (task != null) {
            suspendResumeTaskSecurityCheck(task);

            try {
                VmoTask entity = findTaskForId(task.getId());
                if (entity == null) {
                    return null;
                }
                entity.setRunningInstanceId(null);
                return entity.toModel();

            } catch (Exception ex) {
                log.warn("Unable to suspend a Task", ex);
            }

        }

        return null;
    }

    @Override
    public Task resumeTask(Task task, IUserToken userToken) throws DunesServerException {

        if (task != null) {
            suspendResumeTaskSecurityCheck(task);

            try {

                VmoTask entity = findTaskForId(task.getId());

                if (entity == null) {
                    return null;
                }

                int taskState = entity.getTaskState().intValue();

                // Only stored state 4 can be resumed. It becomes state 1, and the task is claimed
                // by this node, again through the managed entity.
                if (taskState == 4) {
                    entity.setTaskState(1);
                    entity.setRunningInstanceId(nodeService.getInstanceId());
                    return entity.toModel();
                }

                log.warn("Task {} is not proper state: {} for resuming", task.getId(), taskState);
                // This is caught by the catch below like any other failure, so the caller gets
                // null rather than this exception.
                throw new DunesServerException("Task has already been resumed!");

            } catch (Exception ex) {
                log.warn("Unable to resume a Task: ", ex);
            }

        }

        return null;
    }

    /**
     * The session is released and the passed model masked before the entity is looked up, even
     * when no stored task matches. Failures after the permission check are only logged.
     */
    @Override
    public void deleteTask(Task aTask, IUserToken userToken) throws DunesServerException {

        if (aTask != null) {
            deleteTaskSecurityCheck(aTask);
            cleanTask(aTask);
            try {

                VmoTask entity = findTaskForId(aTask.getId());

                if (entity != null) {
                    delete(entity);
                    jmsHelper.notifyDunesObjectDeleted(aTask, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete a Task", ex);
            }
        }

    }

    /**
     * Returns null both for an unknown id and for a task the current user neither owns nor may
     * view.
     */
    @Override
    @Transactional(readOnly = true)
    public Task getTaskForId(String anId) throws DunesServerException {

        Task retTask = null;

        VmoTask entity = findTaskForId(anId);

        if (entity != null) {
            retTask = entity.toModel();
        }

        return filterTask(retTask);
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Task> getAllTasks() throws DunesServerException {

        Collection<Task> retCol = null;

        try {
            // Results are sorted by execution date ascending. Any failure gives an empty list
            // rather than an exception, and the list is then filtered by visibility.
            Iterable<VmoTask> entitiesCol = repository.findAll(new Sort("executionDate"));
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            retCol = new ArrayList<Task>();
            log.warn("Unable to find all tasks", ex);
        }

        return filterTasks(retCol);
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Task> getTasksForIds(List<String> taskIds) throws DunesServerException {

        Collection<Task> retCol = null;

        try {
            // On failure an empty list is returned; tasks the user may not see are removed
            // afterwards.
            Iterable<VmoTask> entitiesCol = repository.findByTaskIds(taskIds);

            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            retCol = new ArrayList<Task>();
            log.warn("Unable to find all tasks", ex);
        }

        return filterTasks(retCol);
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Task> getTasksFromDateToDate(Date fromDate, Date toDate) throws DunesServerException {
        Collection<Task> retCol = null;

        try {
            // Keeps tasks whose execution date falls between the two dates, ordered by execution
            // date.
            Collection<VmoTask> entitiesCol = repository.findAll(
                    Specifications.where(WorkflowTokenSpecs.taskExecutionDateBetween(fromDate, toDate)),
                    new Sort("executionDate"));
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            retCol = new ArrayList<Task>();
            log.warn("Unable to find all tasks from date to date", ex);
        }

        return filterTasks(retCol);
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Task> getTasks(Workflow aWorkflow) throws DunesServerException {

        Collection<Task> retCol = new ArrayList<Task>();

        if ((aWorkflow != null) && (aWorkflow.getId() != null)) {
            try {
                List<VmoTask> entitiesCol = repository.findByWorkflowIdOrderByExecutionDateAsc(aWorkflow.getId());
                retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
            } catch (Exception ex) {
                // Without a workflow id, or on failure, an empty collection is returned.
                retCol = new ArrayList<Task>();
                log.warn("Unable to get tasks for a workflow", ex);
            }
        }

        return filterTasks(retCol);
    }

    /**
     * Returns an empty collection for a null task or id. Otherwise the runtime service's tokens
     * are returned unfiltered.
     */
    @Override
    @Transactional(readOnly = true)
    public Collection<WorkflowToken> getWorkflowTokens(Task aTask) throws DunesServerException {

        Collection<WorkflowToken> retCol = new ArrayList<WorkflowToken>();

        if ((aTask != null) && (aTask.getId() != null)) {
            return runtimeService.getWorkflowTokensForTaskId(aTask.getId());
        }

        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public long getChildsCountForTask(Task aTask) throws DunesServerException {
        // aTask is passed straight through, with no null check or visibility filter here.
        return runtimeService.getChildsCountForTask(aTask);
    }

    /**
     * Succeeds only when the repository reports exactly one updated row; zero or more rows are
     * logged and reported as false. No permission check or notification is made.
     */
    @Override
    public boolean adoptTask(String taskId, String newInstnceId, String oldInstanceId) {
        int updatedCount = repository.adoptTask(taskId, newInstnceId, oldInstanceId);

        if (updatedCount != 1) {
            log.warn("Unable to update a Task runningInstanceId for task " + taskId + " from "
                    + oldInstanceId + " to " + newInstnceId + ".");
            return false;
        }

        return true;
    }

    // --- Helpers ---//

    private void delete(VmoTask aTask) throws DunesServerException {
        // Access rights for the task id are removed before the entity itself.
        deleteAccessRights(aTask.getId());
        repository.delete(aTask);
    }

    /**
     * A null id and any lookup exception are both treated as not found, so callers cannot tell a
     * failure from a missing task.
     */
    private VmoTask findTaskForId(String anId) {
        VmoTask entity = null;

        if (anId != null) {
            try {
                entity = repository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }

        return entity;
    }

    /**
     * Permission is checked for the user named in the task, with a token built from the task's own
     * running password, not for the caller. Spring's BadCredentialsException is rethrown as the
     * dunes exception of the same name.
     */
    private void insertTaskSecurityCheck(Task task) throws DunesServerException {
        try {
            IVcoUserToken userToken = TokenHelper.userTokenFrom(task.getRunningUserName(), task.getRunningPassword(),
                securityService, false);
            if (!hasExecutePermissionOnTheReferencedWorkflow(task, userToken)) {
                throw new ch.dunes.util.NotAuthorizedException(
                    String.format("User %s does not have execute rights on scheduled workflow %s",
                        userToken.getVcoUser(), task.getWorkflowId()));
            }
        } catch (BadCredentialsException e) {
            throw new ch.dunes.util.BadCredentialsException();
        }
    }

    /**
     * Update and delete need ownership or Edit rights on the task. A denial message names the
     * task's workflow id.
     */
    private void updateTaskSecurityCheck(Task aTask) throws DunesServerException {
        IVcoUserToken userToken = getCurrentVcoUserToken();

        if (!isOwnerOfTheTask(aTask, userToken) && !canEditTask(aTask, userToken)) {
            throw new ch.dunes.util.NotAuthorizedException(
                    String.format("User %s does not have permissions to update task %s",
                            userToken.getVcoUser(), aTask.getWorkflowId()));
        }
    }

    private void deleteTaskSecurityCheck(Task task) throws NotAuthorizedException {
        IVcoUserToken userToken = getCurrentVcoUserToken();

        if (!isOwnerOfTheTask(task, userToken) && !canEditTask(task, userToken)) {
            throw new ch.dunes.util.NotAuthorizedException(
                    String.format("User %s does not have permissions to delete task %s",
                            userToken.getVcoUser(), task.getWorkflowId()));
        }
    }

    /**
     * Suspend and resume need ownership or Execute rights on the task.
     */
    private void suspendResumeTaskSecurityCheck(Task task) throws NotAuthorizedException {
        IVcoUserToken userToken = getCurrentVcoUserToken();

        if (!isOwnerOfTheTask(task, userToken) && !canExecuteTask(task, userToken)) {
            throw new ch.dunes.util.NotAuthorizedException(
                    String.format("User %s does not have permissions to suspend/resume task %s",
                            userToken.getVcoUser(), task.getWorkflowId()));
        }
    }

    private IVcoUserToken getCurrentVcoUserToken() {
        // Reads the user bound to the current security context.
        return SecurityContextHolder.currentSecurityConext().getUserToken();
    }

    /**
     * A task without a workflow id is an error rather than a denial. Otherwise the user needs
     * Execute rights on that workflow.
     */
    private boolean hasExecutePermissionOnTheReferencedWorkflow(Task task, IVcoUserToken user) throws DunesServerException {

        String workflowId = task.getWorkflowId();
        if (workflowId == null) {
            throw new DunesServerException(String.format("Task %s does not reference workflow", task.getName()));
        }

        return accessVerifier.hasRights(
                new ModelObjectHandle("Workflow", workflowId),
                user, AccessRightsActions.Execute);

    }

    private boolean isOwnerOfTheTask(Task task, IVcoUserToken user) {
        return accessVerifier.isOwner(task.getObjectHandle(), user);
    }

    private boolean canEditTask(Task task, IVcoUserToken user) {
        return accessVerifier.hasRights(task.getObjectHandle(), user, AccessRightsActions.Edit);
    }

    private boolean canExecuteTask(Task task, IVcoUserToken user) {
        return accessVerifier.hasRights(task.getObjectHandle(), user, AccessRightsActions.Execute);
    }

    private boolean canViewTask(Task task, IVcoUserToken user) {
        return accessVerifier.hasRights(task.getObjectHandle(), user, AccessRightsActions.View);
    }

    private Task filterTask(Task task) {
        return filterTask(task, getCurrentVcoUserToken());
    }

    /**
     * Keeps the task when the current user owns it or has View rights, checking ownership first. A
     * null task stays null.
     */
    private Task filterTask(Task task, IVcoUserToken user) {

        IVcoUserToken userToken = getCurrentVcoUserToken();

        return task == null ? null :
                (isOwnerOfTheTask(task, userToken) || canViewTask(task, userToken) ? task : null);
    }

    /**
     * Builds a new list in input order. tasks must not be null because it is iterated directly;
     * every caller passes a list, which is empty on failure.
     */
    private Collection<Task> filterTasks(Collection<Task> tasks) {

        ArrayList<Task> filtered = new ArrayList<Task>();
        for (Task task : tasks) {
            if (filterTask(task, getCurrentVcoUserToken()) != null) {
                filtered.add(task);
            }
        }

        return filtered;
    }


    /**
     * The user name and the running password must both match exactly for the stored session to be
     * kept.
     */
    private boolean areSameRunningSession(Task oldTask, Task newTask) {
        return oldTask.getRunningUserName().equals(newTask.getRunningUserName())
                && oldTask.getRunningPassword().equals(newTask.getRunningPassword());
    }

    /**
     * Replaces the running password with a prepared token for a freshly forked session. The mask
     * value means there is no live session to fork, so such a task is returned as it is. For
     * example, a password carrying session S gets a delegatable token for S if none exists, S is
     * forked into S2, and the password becomes the prepared S2; S stays valid because the caller
     * supplied it.
     */
    private Task forkOrCreateSession(Task task) {
        String password = task.getRunningPassword();
        if ("******".equals(password)) {
            return task;
        }

        String sessionId = PasswordTokenUtils.extractSessionId(password);
        boolean needToReleaseSession = false;

        // Fallback in case no session id was sent: authenticate with the stored credentials.
        if (StringUtil.isBlank(sessionId)) {
            String username = task.getRunningUserName();
            IVcoUserToken userToken = securityService
                    .authenticate(new UserToken(username, password), true);
            sessionId = userToken.getSessionId();
            needToReleaseSession = true;
        }

        // A delegatable token is created only when the session has none. A failure here is only
        // logged, and forking still goes ahead.
        if (securityService.delegateTokenFor(sessionId) == null) {
            // creating delegated token.
            try {
                IVcoUserToken loadedToken = securityService.loadTokenForSession(sessionId);
                securityService.createDelegatableToken(sessionId, loadedToken.getToken());
            } catch (Exception e) {
                LOGGER.warn("Unabled to create delegated token for scheduling a task: {}, reason:" + e.getMessage(), task.getName());
                LOGGER.trace(e.getMessage(), e);
            }
        }

        IVcoUserToken newUserToken = securityService.forkSession(sessionId);
        String newSessionId = newUserToken.getSessionId();

        // The session created by the fallback above is no longer needed once forked.
        if (needToReleaseSession) {
            securityService.invalidateUserSession(sessionId, null);
        }

        // The task is changed in place and also returned.
        task.setRunningPassword(PasswordTokenUtils.prepare(newSessionId));
        return task;
    }

    /**
     * Order matters here: the session is invalidated while the password still carries its id.
     * Masking first would make invalidateSession return early and leave the session open.
     */
    private void cleanTask(Task task) {
        if (log.isDebugEnabled()) {
            log.debug("cleanTask(" + task + ")");
        }
        invalidateSession(task);

        task.setRunningPassword("******");

        // removing sensitive values
        for (WorkflowTokenAttributeStack stack : task.getParameterStacks()) {
            for (WorkflowTokenAttribute attr : stack.getWorkflowAttributes()) {
                try {
                    // A value that cannot be converted is logged and skipped, and the remaining
                    // attributes are still cleaned.
                    WorkflowTokenHelper.cleanSensitiveValues(attr);
                } catch (ConvertorException e) {
                    log.warn(String.format("Task parameter '%s' contains invalid value and cannot be cleaned up",
                            attr.getName()));
                }
            }
        }
        // Called once, after every stack has been cleaned.
        task.storeParameters();
    }

    /**
     * Blank or masked passwords carry no session. A password with no extractable session id is
     * also ignored.
     */
    private void invalidateSession(Task task) {
        String password = task.getRunningPassword();
        if (StringUtil.isBlank(password) || "******".equals(password)) {
            return;
        }

        String sessionId = PasswordTokenUtils.extractSessionId(password);
        if (StringUtil.hasText(sessionId)) {
            securityService.invalidateUserSession(sessionId, null);
        }
    }


    /**
     * A task counts as completed when it is in a finished state other than STATE_RUNNING.
     */
    private static boolean isTaskCompleted(Task task) {
        return task.getState() != Task.STATE_RUNNING && task.isFinishedState();
    }
}
