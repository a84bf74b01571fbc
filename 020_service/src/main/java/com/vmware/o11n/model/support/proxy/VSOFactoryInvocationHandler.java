package com.vmware.o11n.model.support.proxy;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

import ch.dunes.model.IVSOFactory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.support.MethodInvocationData;
import com.vmware.o11n.model.support.SecurityContext;

/**
 * Logs a client in and gives it a factory proxy whose calls run the server operations.
 */
public interface VSOFactoryInvocationHandler {

    /**
     * There are three ways to log in: by session id, or by user token with or without an access
     * point type. Each returns a factory proxy.
     */
    IVSOFactory connect(String sessionId, AccessPointType accessPointType, boolean isInternal)
            throws LoginException, RemoteException, DunesServerException;

    IVSOFactory connect(IUserToken user, boolean isInternal) throws RemoteException, LoginException, DunesServerException;

    IVSOFactory connect(IUserToken user, AccessPointType accessPointType, boolean isInternal)
            throws RemoteException, LoginException, DunesServerException;

    /**
     * Runs the operation named in methodInvocationData for the client described by clientContext.
     */
    Object invokeOperation(MethodInvocationData methodInvocationData, SecurityContext clientContext)
            throws DunesServerException, RemoteException;

    String getClientId();
}
