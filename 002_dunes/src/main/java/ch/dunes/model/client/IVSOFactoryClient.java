package ch.dunes.model.client;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;

/**
 * The server API as seen by a connected client: every factory operation, plus the user it is
 * connected as.
 */
public interface IVSOFactoryClient extends IVSOFactory, IWorkflowFactory {

    /**
     * The token the client was connected with.
     */
    IUserToken getToken();

    /**
     * The token the client was connected with, as a user name / password token.
     */
    UserToken getUserToken();

    /**
     * The inventory object of the given type name (e.g. "Workflow", "ScriptModule") and id, or
     * null.
     */
    Object findDunesObjectForId(String type, String id) throws RemoteException, DunesServerException;
}
