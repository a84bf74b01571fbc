package ch.dunes.model;

import java.rmi.RemoteException;

import ch.dunes.util.DunesServerException;

/**
 * A factory that keeps a registry of the model objects it handed out.
 */
public interface IObjectFactory {

    void registerObject(IModelObject modelObject) throws AlreadyRegisteredException, RemoteException, DunesServerException;

    void unregisterObject(IModelObject modelObject) throws NotRegisteredException, RemoteException, DunesServerException;

    void unregisterAll() throws RemoteException, DunesServerException;

    boolean hasRegisteredObjectWithId(String id) throws RemoteException, DunesServerException;

    IModelObject getRegisteredObjectWithId(String id) throws RemoteException, DunesServerException;

    boolean isRemote() throws RemoteException, DunesServerException;

    /**
     * The only method that declares no exception, so it can be asked without handling remote
     * failure.
     */
    boolean isWebFactory();
}
