package ch.dunes.model.client;

import ch.dunes.model.users.VSOUser;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;
import java.util.Collection;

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

    /**
     * The user the client is connected as; known on the client side, so no server call is made.
     */
    @Override
    VSOUser getVSOUser();

    /**
     * The top action folders. Raw, so callers may read them as any inventory element type.
     */
    @Override
    @SuppressWarnings("rawtypes")
    Collection getRootScriptModuleCategorys() throws RemoteException, DunesServerException;

    /**
     * The top workflow folders. Raw, so callers may read them as any inventory element type.
     */
    @Override
    @SuppressWarnings("rawtypes")
    Collection getRootWorkflowCategorys() throws RemoteException, DunesServerException;

    /**
     * All the scheduled tasks. Raw, so callers may read them as any inventory element type.
     */
    @Override
    @SuppressWarnings("rawtypes")
    Collection getAllTasks() throws RemoteException, DunesServerException;

    /**
     * All the packages. Raw, so callers may read them as any inventory element type.
     */
    @Override
    @SuppressWarnings("rawtypes")
    Collection getAllPackages() throws RemoteException, DunesServerException;
}
