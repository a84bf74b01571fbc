package ch.dunes.model;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.workflow.WorkflowInput;
import java.rmi.RemoteException;

/**
 * Ownership and answer-rights checks for the calling user.
 */
public interface IAuthenticationFactory {

    /**
     * Both checks may fail with RemoteException instead of answering, so callers must handle that
     * as well as true and false.
     */
    boolean isOwnedByUser(IAccessRightsOwner target, VSOUser user) throws RemoteException;

    boolean canAnswer(VSOUser vcoUser, WorkflowInput workflowInput) throws RemoteException;
}
