package com.vmware.o11n.service.workflow.runtime;

import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;
import com.vmware.o11n.messaging.workflow.jms.WorkflowResumeMessage;
import java.rmi.RemoteException;
import java.util.Collection;

/**
 * The workflow engine: starts, debugs, resumes and cancels workflow runs and keeps their tokens up to date.
 */
public interface IWorkflowEngine {

    /**
     * Unlike the overload taking workflowTokenId, this one gives the caller no say in the new
     * token's id.
     */
    WorkflowToken executeNewWorkflow(String workflowId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken) throws DunesServerException;

    /**
     * Same as executeNewWorkflow, but also records the id of the task that started the run.
     */
    WorkflowToken executeNewWorkflowFromTask(String workflowId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, String taskId) throws DunesServerException;

    /**
     * The caller chooses the new token's id here.
     */
    WorkflowToken executeNewWorkflow(String workflowId, String workflowTokenId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken) throws DunesServerException;

    WorkflowToken debugNewWorkflow(String workflowId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, DebugOptions options) throws DunesServerException;

    /**
     * Cancels by token id or by token; userName is the user asking for the cancel.
     */
    void cancelWorkflow(String tokenId, String userName) throws DunesServerException;

    void cancelWorkflow(WorkflowToken token, String userName) throws DunesServerException;

    /**
     * Answers a pending user input with the given attributes, on behalf of the named user and
     * tenant.
     */
    void answerWorkflowInput(String wfInputId, Collection<WorkflowTokenAttribute> attributes, String wfInputUserName, String tenant) throws DunesServerException;

    void deleteWorkflowInput(String wfInputId) throws DunesServerException;

    /**
     * Takes a token id, unlike deleteWorkflowInput, which takes the input's own id.
     */
    void deleteWorkflowInputFor(String tokenId) throws DunesServerException;

    void removeWorkflowHandler(String tokenId);

    void removeSubWorkflowHandler(String subTokenId);

    void changeWorkflowTokenCredential(String wfTokenId, IUserToken userToken) throws DunesServerException, RemoteException;

    void updateWorkflowToken(WorkflowToken workflowToken, WorkflowTokenContent wfTokenContent);

    void updateWorkflowTokenState(WorkflowToken workflowToken);

    void updateSubWorkflowToken(SubWorkflowToken subToken);

    void updateSubWorkflowTokenContent(SubWorkflowToken subToken, SubWorkflowTokenContent subTokenContent);

    /**
     * Sets a token's state from its id and the new state as a string, unlike the overload above
     * that takes the token.
     */
    void updateWorkflowTokenState(String wfTokenId, String newState) throws DunesServerException;

    /**
     * Counts from the engine's executors, the active runs and the queued ones.
     */
    int getExecutorsActiveCount();

    int getExecutorsQueueSize();

    /**
     * Two ways back into a run: from a resume message, or from an execution context.
     */
    void resumeWaitingWorkflow(WorkflowResumeMessage resumeMessage);

    void resumeWorkflow(IExecutionContext executionContext) throws DunesServerException;
}
