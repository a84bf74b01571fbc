package com.vmware.o11n.service.workflow.runtime;

import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Runtime service of workflows, tokens and inputs (see WorkflowRuntimeServiceImpl).
 */
public interface IWorkflowRuntimeService {

    /**
     * Four overloads. By id, optionally recording the triggering task; by id with a caller-chosen
     * token id; by workflow, optionally with a title.
     */
    WorkflowToken executeWorkflow(String workflowId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, String triggeredByTaskId) throws DunesServerException;

    WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken) throws DunesServerException;

    WorkflowToken executeWorkflow(String workflowId, String newWorkflowTokenId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken) throws DunesServerException;

    WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, String title) throws DunesServerException;

    /**
     * Starts the run under the debugger with the given options.
     */
    WorkflowToken debugWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, DebugOptions options) throws DunesServerException;

    void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws DunesServerException;

    void cancelWorkflow(String tokenId, IUserToken userToken) throws DunesServerException;

    void answerWorkflowInput(String wfInputId, Collection<WorkflowTokenAttribute> attributes, String userName, String tenantId) throws DunesServerException;

    WorkflowToken getWorkflowTokenForId(String id) throws DunesServerException;

    /**
     * Returns only the state string, without loading the whole token.
     */
    String getWorkflowTokenStateForId(String id) throws DunesServerException;

    WorkflowToken insertWorkflowToken(WorkflowToken token, WorkflowTokenContent content) throws DunesServerException;

    /**
     * The "Only" updates write the token or input without its content. The "WithContent" variants
     * write both.
     */
    void updateWorkflowTokenOnly(WorkflowToken token) throws DunesServerException;

    /**
     * Writes only what is needed to display the token's stack.
     */
    void updateWorkflowTokenStackForDisplayOnly(WorkflowToken token) throws DunesServerException;

    void deleteWorkflowToken(WorkflowToken token) throws DunesServerException;

    void deleteTokensForWorkflow(String workflowId) throws DunesServerException;

    Collection<WorkflowToken> getWorkflowTokensForTaskId(String taskId) throws DunesServerException;

    Collection<WorkflowToken> getWorkflowTokensForParentWorkflowTokenId(String id) throws DunesServerException;

    Collection<WorkflowToken> getWorkflowTokensForRootWorkflowId(String id) throws DunesServerException;

    /**
     * Only completed tokens are deleted, unlike the getters beside it that return all tokens for
     * the id.
     */
    void deleteCompletedWorkflowTokensForRootWorkflowId(String id) throws DunesServerException;

    SubWorkflowToken getSubWorkflowTokenForId(String id) throws DunesServerException;

    SubWorkflowToken insertSubWorkflowToken(SubWorkflowToken token, SubWorkflowTokenContent content) throws DunesServerException;

    void updateSubWorkflowTokenOnly(SubWorkflowToken token) throws DunesServerException;

    void deleteSubWorkflowToken(SubWorkflowToken token) throws DunesServerException;

    Collection<SubWorkflowToken> getAllSubWorkflowTokens() throws DunesServerException;

    Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowId(String id) throws DunesServerException;

    Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowTokenId(String id) throws DunesServerException;

    /**
     * Sub-tokens can be looked up by workflow id, by their own workflow token id or by their
     * parent token id. These are different keys.
     */
    Collection<SubWorkflowToken> getSubWorkflowTokensForParentWorkflowTokenId(String id) throws DunesServerException;

    SubWorkflowTokenContent getSubWorkflowTokenContent(SubWorkflowToken token) throws DunesServerException;

    void updateSubWorkflowTokenWithContent(SubWorkflowToken token, SubWorkflowTokenContent content) throws DunesServerException;

    WorkflowInput getWorkflowInputForId(String id) throws DunesServerException;

    Collection<WorkflowInput> getAllWorkflowInputs() throws DunesServerException;

    Collection<WorkflowInput> getAllWorkflowInputsForWorkflowId(String workflowId) throws DunesServerException;

    List<WorkflowInput> getWorkflowInputForIds(List<String> ids) throws DunesServerException;

    /**
     * Input state is given as an int, while token states are strings (see
     * getWorkflowTokenStateForId).
     */
    Collection<WorkflowInput> getWorkflowInputs(int state) throws DunesServerException;

    WorkflowInput getWorkflowInputForWorkflowTokenId(String tokenId) throws DunesServerException;

    WorkflowInput insertNewWorkflowInput(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws DunesServerException;

    void updateWorkflowInputOnly(WorkflowInput wfInput) throws DunesServerException;

    void deleteWorkflowInput(WorkflowInput wfInput) throws DunesServerException;

    WorkflowInputContent getWorkflowInputContent(WorkflowInput wfInput) throws DunesServerException;

    void updateWorkflowInputWithContent(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws DunesServerException;

    WorkflowTokenContent getWorkflowTokenContent(WorkflowToken wfToken) throws DunesServerException;

    void updateWorkflowTokenWithContent(WorkflowToken token, WorkflowTokenContent wfTokenContent) throws DunesServerException;

    void changeWorkflowTokenCredential(String wfTokenId, IUserToken user) throws DunesServerException;

    long getChildsCountForWorkflow(Workflow workflow) throws DunesServerException;

    long getChildsCountForWorkflowToken(WorkflowToken token) throws DunesServerException;

    long getChildsCountForTask(Task task) throws DunesServerException;

    /**
     * Pages through completed tokens ordered by start date. From is the first position and count
     * the page size.
     */
    List<String> findCompletedWorkflowTokenIdsOrderedByStartDate(String workflowId, int from, int count);

    void purgeWorkflowTokensByDistinctWorkflowId() throws DunesServerException;

    /**
     * Purges by explicit token ids; the overload below takes a workflow id and a count instead.
     */
    int purgeWorkflowTokens(List<String> tokenIds) throws DunesServerException;

    void purgeWorkflowTokens(String workflowId, long tokenToRemoveCount) throws DunesServerException;

    /**
     * Maps each workflow id to a count, as read by the name; it pairs with
     * purgeWorkflowTokens(String, long).
     */
    Map<String, Long> findWorkflowIdByDistinctWorkflowIdForDelete() throws DunesServerException;

    /**
     * As named, sets the running instance id only when none is set yet; the boolean result reports
     * the outcome.
     */
    boolean updateWorkflowTokenRunningInstanceIdIfNotSet(String tokenId, String runningInstanceId);

    /**
     * Moves a token from oldInstanceId to newInstnceId; the caller learns from the boolean whether
     * the move happened.
     */
    boolean adoptWorkflowToken(String tokenId, String newInstnceId, String oldInstanceId);

    boolean adoptWorkflowInput(String wfInputId, String nodeInstanceId);
}
