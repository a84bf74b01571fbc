package com.vmware.o11n.model.support;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;
import java.rmi.RemoteException;
import javax.security.auth.login.LoginException;

/**
 * Remote entry of the client API: authenticates and runs factory operations described by MethodInvocationData.
 */
public interface IVcoDelegatingFacade {

    /**
     * The same as the next overload, but with no access point type.
     */
    Authentication authenticate(IUserToken user, String clientId, boolean isInternal) throws RemoteException, DunesServerException, LoginException;

    Authentication authenticate(IUserToken user, AccessPointType accessPointType, String clientId, boolean isInternal) throws RemoteException, DunesServerException, LoginException;

    /**
     * Logs in by an existing session id instead of a user token.
     */
    Authentication authenticate(String sessionId, AccessPointType accessPointType, String clientId, boolean isInternal) throws RemoteException, DunesServerException, LoginException;

    /**
     * The result comes back as Object, whatever the return type of the invoked method.
     */
    Object invokeOperation(MethodInvocationData methodInvocationData, SecurityContext clientContext) throws DunesServerException, RemoteException;
}
