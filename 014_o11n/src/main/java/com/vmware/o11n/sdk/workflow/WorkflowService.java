package com.vmware.o11n.sdk.workflow;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.workflow.model.Log;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.sdk.workflow.model.Workflow;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Contract for reading and driving workflows, their executions and pending user interactions.
 * Every method can fail with a server error or a remote call error. Lookups by execution ID
 * generally signal absence by throwing, while getWorkflow returns null for an unknown workflow, so
 * callers that need a guaranteed result should use the ensure methods first.
 */
public interface WorkflowService {

    /**
     * Get workflow by ID
     *
     * @param id
     *            the ID
     * @return the workflow
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if an error occurs
     */
    Workflow getWorkflow(String id)
            throws DunesServerException, RemoteException;

    /**
     * Get all workflow executions for a given workflow id
     *
     * @param id
     *            the workflow ID
     * @return the list of workflow executions
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if an error occurs
     */
    List<WorkflowExecution> getWorkflowExecutions(String id)
            throws DunesServerException, RemoteException;

    /**
     * Create a workflow execution for given wf id and dunes-specific ID.
     *
     * @param id
     *            the workflow ID
     * @param executionId
     *            the dunes-specific ID
     * @param inputs
     *            the optional workflow execution input parameters
     * @return the created workflow execution
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if an error occurs
     */
    WorkflowExecution createWorkflowExecution(String id, String executionId,
            List<Parameter> inputs)
                    throws DunesServerException, RemoteException;

    /**
     * Delete a workflow execution for given dunes-specific ID.
     *
     * @param executionId
     *            the dunes-specific ID
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    void deleteWorkflowExecution(String executionId)
            throws DunesServerException, RemoteException;

    /**
     * Retrieve the workflow execution state for given dunes-specific ID.
     *
     * @param executionId
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    WorkflowExecution getWorkflowExecution(String executionId)
            throws DunesServerException, RemoteException;

    /**
     * Cancels the workflow execution for given dunes-specific ID.
     *
     * @param executionId
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    void cancelWorkflowExecution(String executionId)
            throws DunesServerException, RemoteException;

    /**
     * Get log for the workflow execution for given dunes-specific ID.
     *
     * @param executionId
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    List<Log> getWorkflowExecutionLogs(String executionId)
            throws DunesServerException, RemoteException;

    /**
     * Retrieve a user interaction for given dunes-specific ID.
     *
     * @param executionId
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    UserInteraction getUserInteraction(String executionId)
            throws DunesServerException, RemoteException;

    /**
     * Retrieve all the pending user interactions.
     *
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    List<UserInteraction> getAllUserInteractions()
            throws DunesServerException, RemoteException;

    /**
     * Retrieve all the pending user interactions for a given workflow.
     *
     * @param workflowId The workflow identifier.
     * @return The list of user interactions.
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    List<UserInteraction> getAllUserInteractionsForWorkflow(String workflowId)
            throws DunesServerException, RemoteException;

    /**
     * Answers a user interaction for given dunes-specific ID.
     *
     * @param executionId
     * @throws DunesServerException
     *             if an error occurs
     * @throws RemoteException
     *             if a network related error occurs
     */
    void answerUserInteraction(String executionId, List<Parameter> params)
            throws DunesServerException, RemoteException;

    /**
     * Delete a user interaction for given dunes-specific ID.
     *
     * @param executionId
     * @throws RemoteException
     *             if a network related error occurs
     * @throws DunesServerException
     *             if an error occurs
     */
    void deleteUserInteraction(String executionId)
            throws RemoteException, DunesServerException;

    /**
     * Ensures that a workflow with given id exists.
     *
     * @param workflowId
     * @throws RemoteException
     *             if a network related error occurs
     * @throws DunesServerException
     *             if an error occurs or no workflow for given id exists
     */
    void ensureWorkflowExists(String workflowId)
            throws RemoteException, DunesServerException;

    /**
     * Ensures that a user interaction with given id exists.
     *
     * @param executionId
     * @throws RemoteException
     *             if a network related error occurs
     * @throws DunesServerException
     *             if an error occurs or no user interaction for given id exists
     */
    void ensureUserInteractionExists(String executionId)
            throws RemoteException, DunesServerException;

    /**
     * Ensures that a workflow execution with given id exists.
     *
     * @param executionId
     * @throws RemoteException
     *             if a network related error occurs
     * @throws DunesServerException
     *             if an error occurs or no workflow execution for given id
     *             exists
     */
    void ensureWorkflowExecutionExists(String executionId)
            throws RemoteException, DunesServerException;

}
