/*
 * Implements the workflow operations by calling the factory client held by the base service, then
 * wrapping the objects it returns in SDK adapters. A workflow execution is looked up as a workflow
 * token. A user interaction is looked up as the workflow input attached to an execution's token
 * id. Most operations fetch the object first and throw ResourceNotFoundException when the client
 * returns null; several then check the object's state and throw IllegalStateTransitionException
 * before asking the client to change anything. Detailed executions are assembled in one shared
 * helper, which adds input and output parameters and a call stack.
 */
package com.vmware.o11n.sdk.workflow;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.localization.WorkflowLocalizationProvider;
import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.IllegalStateTransitionException;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.service.BaseService;
import com.vmware.o11n.sdk.util.WorkflowServiceUtils;
import com.vmware.o11n.sdk.workflow.adapter.UserInteractionAdapter;
import com.vmware.o11n.sdk.workflow.adapter.WorkflowAdapter;
import com.vmware.o11n.sdk.workflow.adapter.WorkflowExecutionAdapter;
import com.vmware.o11n.sdk.workflow.model.Log;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.sdk.workflow.model.Workflow;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecutionStackItem;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.rmi.RemoteException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * There are two constructors and neither is marked for injection, so Spring creates this bean
 * through the no-argument one; the other passes a given factory client to the base service.
 */
@Component
public class WorkflowServiceImpl extends BaseService implements WorkflowService {
    private static final Logger LOG = LoggerFactory
            .getLogger(WorkflowServiceImpl.class);

    public WorkflowServiceImpl() {
    }

    public WorkflowServiceImpl(IVSOFactoryClient vcoFactory) {
        super(vcoFactory);
    }

    @Override
    public Workflow getWorkflow(String id)
            throws DunesServerException, RemoteException {

        // An unknown id yields null rather than an exception; callers that need an exception use
        // ensureWorkflowExists.
        ch.dunes.model.workflow.Workflow dunesWorkflow = getFactoryClient().getWorkflowForId(id);
        if (dunesWorkflow != null) {

            // The content is loaded on the fetched workflow before it is localized or wrapped.
            dunesWorkflow.loadContent();

            // if a locale is set in the current context,
            // add localized messages to workflow
            Locale locale = VcoContextHolder.getLocale();
            if (locale != null) {
                WorkflowLocalizationProvider localizationProvider = new WorkflowLocalizationProvider(
                        getFactoryClient());
                // The mapper returns the workflow to use, and that replaces the fetched reference;
                // with no locale in the context, the unlocalized workflow is wrapped instead.
                dunesWorkflow = localizationProvider.mapLocalizationResourceToWorkflow(dunesWorkflow, locale);
            }

            return new WorkflowAdapter(dunesWorkflow);
        }
        return null;
    }

    @Override
    public List<WorkflowExecution> getWorkflowExecutions(String id)
            throws DunesServerException, RemoteException {

        List<WorkflowExecution> result = new ArrayList<>();
        // Each token whose root workflow is the given id becomes one plain adapter, in the
        // client's iteration order, without the parameters and stack that getWorkflowExecution
        // adds.
        Collection<WorkflowToken> wfTokens = getFactoryClient()
                .getWorkflowTokensForRootWorkflowId(id);
        for (WorkflowToken wfToken : wfTokens) {
            result.add(new WorkflowExecutionAdapter(wfToken));
        }
        return result;
    }

    /**
     * Converts the parameters to token attributes and starts the workflow under the caller's
     * execution id with the client's session token; the parameters are validated against the
     * resulting token only after the run has been started.
     */
    @Override
    public WorkflowExecution createWorkflowExecution(String id,
            String executionId, List<Parameter> inputs)
                    throws DunesServerException, RemoteException {
        // create workflow inputs
        List<WorkflowTokenAttribute> workflowInputs = WorkflowServiceUtils
                .createWorkflowTokenAttributes(inputs);
        // execute the workflow
        WorkflowToken wfToken = getFactoryClient().executeWorkflow(id, executionId,
                workflowInputs, getFactoryClient().getToken());
        // validate the request parameters are existing,
        // not read only and to be set type exists
        WorkflowServiceUtils.validateRequestParameters(inputs, wfToken);
        // The returned execution is the detailed form, with inputs, outputs and the execution
        // stack.
        return buildDetailedWorkflowExecution(wfToken);
    }

    @Override
    public void deleteWorkflowExecution(String executionId)
            throws DunesServerException, RemoteException {

        WorkflowToken wfToken = getFactoryClient().getWorkflowTokenForId(executionId);
        if (null == wfToken) {
            // An unknown id raises ResourceNotFoundException with no message.
            throw new ResourceNotFoundException();
        }

        // check if the state of WF allows it to be deleted
        if (wfToken.getGlobalState().equals("running")
                || wfToken.getGlobalState().equals("waiting")) {
            // Executions in the 'running' or 'waiting' state are refused; any other state string,
            // such as 'completed' or 'failed', lets deletion go ahead.
            throw new IllegalStateTransitionException(
                    "Attempt to delete workflow execution which is in 'running' or 'waiting' state.");
        }

        getFactoryClient().deleteWorkflowToken(wfToken);
    }

    @Override
    public WorkflowExecution getWorkflowExecution(String executionId)
            throws DunesServerException, RemoteException {

        WorkflowToken wfToken = getFactoryClient().getWorkflowTokenForId(executionId);
        if (wfToken == null) {
            // Unlike getWorkflow, a missing token is an error here, and the message carries the
            // requested id.
            throw new ResourceNotFoundException(
                    "Workflow execution not found for ID: " + executionId);
        }
        return buildDetailedWorkflowExecution(wfToken);
    }

    /**
     * Pops the execution-id, item-name and display-name stacks together, making one item per
     * execution id, until popping the execution stack yields null. Only the execution stack drives
     * the loop. For example, two execution ids and one item name give two items, the second named
     * 'UNKNOWN'; names left over after the last execution id are ignored. Items are added with
     * addLast, so the deque keeps the order in which they were popped.
     */
    private Deque<WorkflowExecutionStackItem> buildDetailedWorkflowExecutionStack(
            WorkflowToken wfToken) {

        IdStack wfItemNamesStack = new IdStack(wfToken.getItemNameStack());
        IdStack wfItemDisplayNamesStack = new IdStack(
                wfToken.getItemDisplayNameStack());
        IdStack wfExecutionsStack = new IdStack(wfToken.getWfExecutionStack());

        String wfExecutionid = wfExecutionsStack.popId();
        Deque<WorkflowExecutionStackItem> resultStack = new ArrayDeque<>();

        while (wfExecutionid != null) {
            String itemName = wfItemNamesStack.popId();
            if (itemName == null) {
                // A shortage of item names means the two stacks disagree, so it is logged as an
                // error, with both raw stacks, before the 'UNKNOWN' fallback is used.
                LOG.error(
                        "Workflow execution stack does not match item name stack. "
                        + "Workflow execution stack  [{}], Item name stack [{}]",
                        new Object[] { wfToken.getWfExecutionStack(),
                                wfToken.getItemNameStack() });

                itemName = "UNKNOWN";
            }

            String itemDisplayName = wfItemDisplayNamesStack.popId();
            if (itemDisplayName == null) {
                // A missing display name is expected often enough that it is only traced, and the
                // guard avoids building the argument array when trace is off.
                if (LOG.isTraceEnabled()) {
                    LOG.trace(
                            "Workflow execution stack item display name can not be resolved for item {}."
                            + " Workflow execution stack  [{}], Item name stack [{}]",
                            new Object[] { itemName,
                                    wfToken.getItemNameStack(),
                                    wfToken.getItemDisplayNameStack() });
                }

                itemDisplayName = "UNKNOWN";
            }

            resultStack
            .addLast(new WorkflowExecutionStackItem(itemName, itemDisplayName,
                    wfExecutionid));

            // get next id
            wfExecutionid = wfExecutionsStack.popId();
        }

        return resultStack;
    }

    @Override
    public void cancelWorkflowExecution(String executionId)
            throws DunesServerException, RemoteException {

        WorkflowToken wfToken = getFactoryClient().getWorkflowTokenForId(executionId);
        if (wfToken == null) {
            // An unknown id raises ResourceNotFoundException with no message.
            throw new ResourceNotFoundException();
        }

        // check if the state of WF allows it to be canceled
        if (wfToken.getGlobalState().equals("canceled")
                || wfToken.getGlobalState().equals("failed")
                || wfToken.getGlobalState().equals("completed")) {
            // Executions that are 'canceled', 'failed' or 'completed' are refused; 'running',
            // 'waiting' or any other state string goes on to be cancelled.
            throw new IllegalStateTransitionException(
                    "Attempt to cancel workflow execution "
                            + "which is already canceled, failed or completed.");
        }

        // The cancel request carries the client's session token, as the execute call in
        // createWorkflowExecution does.
        getFactoryClient().cancelWorkflow(wfToken, getFactoryClient().getToken());
    }

    @Override
    public List<Log> getWorkflowExecutionLogs(String executionId)
            throws DunesServerException, RemoteException {
        return null;
    }

    @Override
    public UserInteraction getUserInteraction(String executionId)
            throws DunesServerException, RemoteException {

        // The interaction is the workflow input attached to the given execution's token id.
        WorkflowInput wfInput = getFactoryClient().getWorkflowInputForWorkflowTokenId(executionId);
        if (wfInput != null) {
            try {
                UserInteractionAdapter result = new UserInteractionAdapter(
                        wfInput);
                // Callers without admin rights get the interaction with its assignees cleared.
                if (!getFactoryClient().hasAdminRights()) {
                    result.setAssignees(null);
                }

                return result;

            } catch (IllegalStateException e) {
                // An IllegalStateException from the adapter is logged and treated like a missing
                // input, so control falls through to the not-found exception below.
                LOG.warn("User interaction not found for" + executionId,
                        e.getCause());
            }
        }
        // Reached both when no input exists and when the adapter rejected it, so this method
        // either returns an adapter or throws.
        throw new ResourceNotFoundException(
                "User Interaction not found for id: " + executionId);
    }

    @Override
    public List<UserInteraction> getAllUserInteractions()
            throws DunesServerException, RemoteException {

        // Unlike getUserInteraction, each adapter here has its execution id and workflow id set
        // from the input, and assignees are left as the adapter built them, whatever the caller's
        // rights.
        Collection<WorkflowInput> wfInputs = getFactoryClient().getAllWorkflowInputs();
        List<UserInteraction> userInteractions = new ArrayList<>(
                wfInputs.size());

        for (WorkflowInput wfInput : wfInputs) {

            try {
                UserInteractionAdapter interactionAdapter = new UserInteractionAdapter(
                        wfInput);

                interactionAdapter.setExecutionId(wfInput
                        .getWorkflowTokenId());
                interactionAdapter.setWorkflowId(wfInput.getWorkflowId());
                userInteractions.add(interactionAdapter);

            } catch (IllegalStateException e) {
                // An input whose adapter throws is logged and skipped, so the list can be shorter
                // than the collection it was sized from.
                String wfInputInfo = wfInput == null ? null : wfInput.getId();
                LOG.warn("User interaction not found " + wfInputInfo,
                        e.getCause());
            }
        }

        return userInteractions;
    }

    @Override
    public List<UserInteraction> getAllUserInteractionsForWorkflow(
            String workflowId) throws DunesServerException, RemoteException {

        // Same as getAllUserInteractions except that the collection is filtered by workflow and
        // each adapter's workflow id is set from the argument rather than from its input.
        Collection<WorkflowInput> wfInputs = getFactoryClient()
                .getAllWorkflowInputsForWorkflowId(workflowId);
        List<UserInteraction> userInteractions = new ArrayList<>(
                wfInputs.size());

        for (WorkflowInput wfInput : wfInputs) {
            try {
                UserInteractionAdapter interactionAdapter = new UserInteractionAdapter(
                        wfInput);

                interactionAdapter.setExecutionId(wfInput
                        .getWorkflowTokenId());
                interactionAdapter.setWorkflowId(workflowId);
                userInteractions.add(interactionAdapter);

            } catch (IllegalStateException e) {
                String wfInputInfo = wfInput == null ? null : wfInput.getId();
                LOG.warn("User interaction not found " + wfInputInfo,
                        e.getCause());
            }
        }

        return userInteractions;
    }

    @Override
    public void answerUserInteraction(String executionId,
            List<Parameter> params)
                    throws DunesServerException, RemoteException {

        WorkflowInput wfInput = getFactoryClient()
                .getWorkflowInputForWorkflowTokenId(executionId);
        // The lookup is keyed by execution token id, the same way getUserInteraction finds the
        // input.
        if (wfInput == null) {
            throw new ResourceNotFoundException(
                    "User Interaction not found for id: " + executionId);
        }

        // state 0 is 'waiting'
        if (wfInput.getState() != WorkflowInput.STATE_WAITING) {
            // Any state other than STATE_WAITING is rejected before the parameters are validated
            // or sent.
            throw new IllegalStateTransitionException(
                    "Attempt to answer user interaction which is not in 'waiting' state.");
        }

        // The answer is checked against the input's own definition rather than against a workflow
        // token, as is done in createWorkflowExecution.
        WorkflowServiceUtils.validateRequestParameters(params, wfInput);

        // The answer is sent under the input's own id, not the execution id used to find it, after
        // the parameters are converted to token attributes.
        getFactoryClient()
                .answerWorkflowInput(wfInput.getId(),
                        WorkflowServiceUtils
                        .createWorkflowTokenAttributes(params));
    }

    @Override
    public void deleteUserInteraction(String executionId)
            throws RemoteException, DunesServerException {

        WorkflowInput wfInput = getFactoryClient()
                .getWorkflowInputForWorkflowTokenId(executionId);
        if (wfInput == null) {
            throw new ResourceNotFoundException();
        }

        // There is no state check here, unlike answerUserInteraction; any input that is found is
        // deleted.
        getFactoryClient().deleteWorkflowInput(wfInput);
    }

    /**
     * Shared by createWorkflowExecution and getWorkflowExecution: wraps the token, then fills in
     * input parameters, output parameters and the stack from buildDetailedWorkflowExecutionStack.
     */
    private WorkflowExecution buildDetailedWorkflowExecution(
            WorkflowToken wfToken) throws RemoteException, DunesServerException {
        WorkflowExecution execution =
                new WorkflowExecutionAdapter(wfToken);
        execution
        .setInputParameters(WorkflowServiceUtils.createInputParameters(wfToken));
        execution
        .setOutputParameters(WorkflowServiceUtils
                .createOutputParameters(wfToken));
        execution
        .setExecutionStack(buildDetailedWorkflowExecutionStack(wfToken));
        return execution;
    }

    @Override
    public void ensureWorkflowExists(String workflowId)
            throws RemoteException, DunesServerException {
        // Checks only that the id resolves, without loading content or localizing as getWorkflow
        // does.
        ch.dunes.model.workflow.Workflow workflow = getFactoryClient()
                .getWorkflowForId(workflowId);
        if (workflow == null) {
            throw new ResourceNotFoundException(
                    "Workflow not found for id: " + workflowId);
        }
    }

    @Override
    public void ensureUserInteractionExists(String executionId)
            throws RemoteException, DunesServerException {
        // Goes through getUserInteraction, so an input whose adapter fails also counts as missing,
        // and the admin-rights check runs as part of the lookup.
        UserInteraction userInteraction = getUserInteraction(executionId);
        if (userInteraction == null) {
            throw new ResourceNotFoundException(
                    "User Interaction not found for id: " + executionId);
        }
    }

    @Override
    public void ensureWorkflowExecutionExists(String executionId)
            throws RemoteException, DunesServerException {
        // Uses the same lookup and message as getWorkflowExecution but skips building the detailed
        // execution.
        WorkflowToken wfToken = getFactoryClient()
                .getWorkflowTokenForId(executionId);
        if (wfToken == null) {
            throw new ResourceNotFoundException(
                    "Workflow execution not found for ID: " + executionId);
        }
    }
}
