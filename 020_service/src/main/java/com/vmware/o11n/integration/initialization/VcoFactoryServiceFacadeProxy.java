package com.vmware.o11n.integration.initialization;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.support.Authentication;
import com.vmware.o11n.model.support.IVcoDelegatingFacade;
import com.vmware.o11n.model.support.MethodInvocationData;
import com.vmware.o11n.model.support.SecurityContext;

/**
 * The remote entry point of the client API: it is published before the services start and
 * forwards each call to the facade registered by the service layer; calls made before that are
 * refused.
 */
public class VcoFactoryServiceFacadeProxy implements IVcoDelegatingFacade {

    /**
     * Volatile so a facade registered on one thread is seen by remote calls on other threads.
     */
    private volatile IVcoDelegatingFacade vcoFactoryServiceFacade;

    /**
     * Setting null makes every later call be refused again.
     */
    public void setVcoFactoryServiceFacade(IVcoDelegatingFacade vcoFactoryServiceFacade) {
        this.vcoFactoryServiceFacade = vcoFactoryServiceFacade;
    }

    private IVcoDelegatingFacade getFacade() throws RemoteException {
        // The field is read once, so the null check and the returned facade always match.
        IVcoDelegatingFacade facade = vcoFactoryServiceFacade;
        if (facade == null) {
            // A checked RemoteException tells the remote client the call was refused. Without it
            // the call would fail with a NullPointerException.
            throw new RemoteException("The server is not started yet");
        }
        return facade;
    }

    @Override
    public Authentication authenticate(IUserToken user, String clientId, boolean isInternal)
            throws RemoteException, DunesServerException, LoginException {
        // Every method goes through getFacade, so no call ever reaches a null facade.
        return getFacade().authenticate(user, clientId, isInternal);
    }

    @Override
    public Authentication authenticate(IUserToken user, AccessPointType accessPointType, String clientId,
            boolean isInternal) throws RemoteException, DunesServerException, LoginException {
        return getFacade().authenticate(user, accessPointType, clientId, isInternal);
    }

    @Override
    public Authentication authenticate(String sessionId, AccessPointType accessPointType, String clientId,
            boolean isInternal) throws RemoteException, DunesServerException, LoginException {
        return getFacade().authenticate(sessionId, accessPointType, clientId, isInternal);
    }

    @Override
    public Object invokeOperation(MethodInvocationData methodInvocationData, SecurityContext clientContext)
            throws DunesServerException, RemoteException {
        return getFacade().invokeOperation(methodInvocationData, clientContext);
    }
}
