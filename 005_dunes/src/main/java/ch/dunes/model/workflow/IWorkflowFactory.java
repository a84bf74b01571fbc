package ch.dunes.model.workflow;

import java.rmi.RemoteException;

import ch.dunes.util.DunesServerException;

/**
 * The workflow part of a model factory: reading workflows and user interactions, storing
 * sub-workflow tokens.
 */
public interface IWorkflowFactory {

    /**
     * Every method declares RemoteException as well as DunesServerException, so callers must
     * handle a failed remote call too.
     */
    Workflow getWorkflowForId(String id) throws RemoteException, DunesServerException;

    WorkflowToken getWorkflowTokenForId(String id) throws RemoteException, DunesServerException;

    WorkflowInput getWorkflowInputForWorkflowTokenId(String workflowTokenId) throws RemoteException, DunesServerException;

    void updateSubWorkflowTokenOnly(SubWorkflowToken token) throws RemoteException, DunesServerException;

    void updateSubWorkflowTokenWithContent(SubWorkflowToken token, SubWorkflowTokenContent content)
            throws RemoteException, DunesServerException;
}
