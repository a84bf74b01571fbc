/*
 * Runs one stored task's workflow on a dedicated thread and lets another thread cancel it. start
 * creates a thread for run, which sets the running flag, calls execute and logs any failure.
 * execute looks up the task's workflow, gets a user token for the task's running user and starts
 * the workflow through the runtime service. cancel uses the workflow token and user token that
 * execute stores to stop the workflow, then interrupts the thread, so it only reaches the engine
 * once execute has started the workflow.
 */
package com.vmware.o11n.service.tasks;

import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ITerminate;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.WorkflowResumeProcessor;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.util.TokenHelper;
import com.vmware.o11n.service.IWorkflowManagementService;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRunner implements ITerminate, Runnable
{
    private static final Logger log = LoggerFactory.getLogger(TaskRunner.class);

    // For task execution
    private final IWorkflowManagementService workflowManagementService;
    private final IWorkflowRuntimeService workflowRuntimeService;
    private final VcoSecurityService securityService;

    /**
     * These fields are written on the execution thread and read by cancel from another thread;
     * token and userToken stay null until execute starts the workflow.
     */
    private Thread executionThread = null;
    private WorkflowToken token = null;
    private IUserToken userToken = null;
    private final Task task;
    private boolean isRunning = false;

    public TaskRunner(Task aTask,
                      IWorkflowManagementService workflowManagementService,
                      VcoSecurityService securityService,
                      IWorkflowRuntimeService workflowRuntimeService)
    {
        task = aTask;
        this.workflowManagementService = workflowManagementService;
        this.securityService = securityService;
        this.workflowRuntimeService = workflowRuntimeService;
    }

    public void start()
    {
        // Each call creates a new thread and replaces the stored reference, so cancel can only
        // interrupt the latest thread.
        executionThread = new Thread(this);
        executionThread.start();

    }

    /**
     * Throws DunesServerException when the task has no workflow id, when the workflow can't be
     * found, when authentication or starting the workflow throws, or when the returned token's
     * global state is "failed".
     */
    public void execute() throws InterruptedException, DunesServerException
    {
        // Do the task job
        log.debug("Task '" + task.getName() + "' execution...");  //$NON-NLS-1$//$NON-NLS-2$

        String wfId = task.getWorkflowId();
        if (wfId != null)
        {
            Workflow workflow = null;
            try
            {
                workflow = workflowManagementService.getWorkflowForId(wfId);
            }
            catch (Exception ex)
            {
                // A lookup exception is folded into the null case, so both end in the same "Can't
                // find workflow" error.
                workflow = null;
                log.warn("Unable to find workflow", ex);
            }

            if (workflow == null)
            {
                throw new DunesServerException("Can't find workflow");
            }

            // Get password
            String passwd = task.getRunningPassword();
            // If we can resume the previous session, we do.
            try
            {
                // Authentication of running user
                log.debug("Task-user : ['" + task.getRunningUserName() + "' - 'password : ...']");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                // A delegatable token is tried first; only when that gives null is a plain token
                // built and passed through checkUserSession, whose result replaces it.
                userToken = TokenHelper.delegatableUserTokenFrom(task.getRunningUserName(), passwd, securityService);

                if (userToken == null)
                {
                    userToken = TokenHelper.userTokenFrom(task.getRunningUserName(), passwd, securityService);
                    userToken = WorkflowResumeProcessor.checkUserSession(userToken, task.getRunningUserName(),
                            securityService);
                }

                // Execute workflow as a task
                token = workflowRuntimeService.executeWorkflow(workflow.getId(), // workflow global id
                        task.getParameters(), // input parameters
                        userToken, // current session
                        task.getId() // taskId
                        );
            }
            catch (Exception ex)
            {
                log.warn("Unable to execute workflow from task", ex);
                // The cause is logged above but not attached, so callers see only this message.
                throw new DunesServerException("Unable to execute workflow from task");
            }
            // Only the state reported by the returned token at this moment is checked.
            if ("failed".equals(token.getGlobalState()))
            {
                log.debug("Task '" + task.getName() + "' execution failed.");  //$NON-NLS-1$//$NON-NLS-2$
                throw new DunesServerException("Workflow failed");
            }
        }
        else
        {
            throw new DunesServerException("No workflow");
        }

        log.debug("Task '" + task.getName() + "' execution done.");  //$NON-NLS-1$//$NON-NLS-2$
    }

    public void cancel()
    {
        log.debug("Task '" + task.getName() + "' canceling...");  //$NON-NLS-1$//$NON-NLS-2$
        // If run has not set the running flag, nothing is cancelled, but end is still called.
        if (isRunning())
        {
            // Both tokens are set only after execute has started the workflow; before that, only
            // the thread interrupt below applies.
            if ((token != null) && (userToken != null))
            {
                try
                {
                    // Ask the token to cancel the workflow engine's thread
                    workflowRuntimeService.cancelWorkflow(token, userToken);
                }
                catch (Exception ex)
                {
                    // A failed engine cancel is logged and does not prevent the interrupt of the
                    // execution thread.
                    log.warn("Unable to cancel workflow from task", ex);
                }

            }

            // Interrupt the task engine's thread
            if (executionThread != null)
            {
                executionThread.interrupt();
            }
        }

        end();
        log.debug("Task '" + task.getName() + "' canceled.");  //$NON-NLS-1$//$NON-NLS-2$
    }

    @Override
    public void terminate()
    {
        end();
    }

    @Override
    public void run()
    {
        // Set before execute, so a cancel during execution sees the task as running; it is cleared
        // only after execute returns or its error is logged.
        isRunning = true;

        try
        {
            execute();
        }
        catch (InterruptedException ex)
        {
            log.warn("Task execution interrupted.");  //$NON-NLS-1$
        }
        catch (Exception ex)
        {
            log.error("Task execution error : " + ex, ex);  //$NON-NLS-1$
        }

        end();
        isRunning = false;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    private void end()
    {
    }
}
