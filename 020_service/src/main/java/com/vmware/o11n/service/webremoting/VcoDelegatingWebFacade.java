/*
 * Serves remote clients in front of the factory facade. Authentication calls pass an
 * internal-access check and are then forwarded unchanged, while invokeOperation turns a method
 * name and parameter types into a reflective call on the facade. Each invocation validates the
 * client security context, loads the user token for its session, installs a server security
 * context for the duration of the call and runs the call through the access-rights interceptor.
 * Errors are unwrapped and rethrown as RemoteException or DunesServerException, and the security
 * context in place before the call is reinstated in a finally block.
 */
package com.vmware.o11n.service.webremoting;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.integration.initialization.VcoFactoryServiceFacadeProxy;
import com.vmware.o11n.model.support.Authentication;
import com.vmware.o11n.model.support.IVcoDelegatingFacade;
import com.vmware.o11n.model.support.MethodInvocationData;
import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.factory.VcoFactoryFacade;
import com.vmware.o11n.service.security.AccessRightsInterceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.util.SimpleMethodInvocation;
import org.springframework.util.ReflectionUtils;

/**
 * Remote end-point that delegates calls to the factory facade,
 * checking the client session and access rights first.
 */
public class VcoDelegatingWebFacade implements IVcoDelegatingFacade, InitializingBean
{
    private static final Logger logger = LoggerFactory.getLogger(VcoDelegatingWebFacade.class);

    @Autowired
    private VcoFactoryFacade targetBean;

    @Autowired
    private VcoSecurityService securityService;

    @Autowired
    private AccessRightsInterceptor accessRightsInterceptor;

    @Autowired
    private VcoFactoryServiceFacadeProxy proxy;

    @Autowired
    @Qualifier("accessRightsCacheManager")
    private CacheManager accessRightsCacheManager;

    /**
     * Runs once Spring has injected the fields, so the proxy receives this facade only after
     * targetBean and the other collaborators are set.
     */
    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Register this facade with the proxy
        this.proxy.setVcoFactoryServiceFacade(this);
    }

    @Override
    public Authentication authenticate(IUserToken user, String clientId, boolean isInternal) throws RemoteException,
        DunesServerException, LoginException
    {
        // Rejects an InternalUserToken that arrives with isInternal false before the factory sees
        // it; any other token is passed on.
        this.checkLocalAccess(user, isInternal);
        return targetBean.authenticate(user, clientId, isInternal);
    }

    @Override
    public Authentication authenticate(IUserToken user, AccessPointType accessPointType, String clientId,
            boolean isInternal) throws RemoteException, DunesServerException, LoginException
    {
        this.checkLocalAccess(user, isInternal);
        return targetBean.authenticate(user, accessPointType, clientId, isInternal);
    }

    @Override
    public Authentication authenticate(String sessionId, AccessPointType accessPointType, String clientId,
            boolean isInternal) throws RemoteException, DunesServerException, LoginException
    {
        // The session-id check rejects every call with isInternal false, whatever the session, so
        // this variant only succeeds for internal calls.
        this.checkLocalAccess(sessionId, isInternal);
        return targetBean.authenticate(sessionId, accessPointType, clientId, isInternal);
    }

    @Override
    public Object invokeOperation(MethodInvocationData methodInvocationData, SecurityContext clientContext)
            throws DunesServerException, RemoteException
    {
        Object[] params = methodInvocationData.getMethodParams();

        this.checkClientContext(clientContext);

        // The client-supplied session id must map to a token here; that token becomes the identity
        // for the access-rights checks below.
        IVcoUserToken userToken = this.securityService.loadTokenForSession(clientContext.getSessionId());
        if (null == userToken)
        {
            throw new DunesServerException("No active session with id [" + clientContext.getSessionId() + "]");
        }

        // The current context is saved so the finally block can reinstate it instead of leaving
        // this client's context installed on the thread.
        ServerSecurityContext currentSecurityConext = SecurityContextHolder.currentSecurityConext();
        SecurityContextHolder.installSecurityContext(new ServerSecurityContext(clientContext, userToken,
                this.accessRightsCacheManager.getCache("access-rights")));

        try
        {
            Class<?>[] paramTypes = methodInvocationData.getParameterTypes();
            // The lookup uses targetBean's runtime class with the given name and parameter types,
            // so a name or signature that doesn't match returns null to the client instead of an
            // error.
            Method method = ReflectionUtils.findMethod(targetBean.getClass(), methodInvocationData.getMethodName(),
                    paramTypes);

            if (null == method)
            {
                return null;
            }

            // Invoking through the interceptor rather than calling the method directly is what
            // applies the access-rights checks to the target call.
            return this.accessRightsInterceptor.invoke(new SimpleMethodInvocation(this.targetBean, method, params));
        }
        catch (Throwable e)
        {
            this.handleException(e);
        }
        finally
        {
            if (null != currentSecurityConext)
            {
                SecurityContextHolder.installSecurityContext(currentSecurityConext);
            }
            else
            {
                SecurityContextHolder.cleanUp();
            }
        }

        // handleException ends by throwing in each branch, so this return only satisfies Java's
        // rule that the method return a value.
        return null;
    }

    /**
     * Reflection wrappers are peeled recursively. For example, an InvocationTargetException around
     * an UndeclaredThrowableException around a RemoteException is unwrapped twice, and the
     * RemoteException is rethrown as is. Any other throwable is logged and replaced by a
     * DunesServerException carrying only its message.
     */
    private void handleException(Throwable e) throws RemoteException, DunesServerException
    {
        if (e instanceof RemoteException)
        {
            throw (RemoteException) e;
        }
        else if (e instanceof DunesServerException)
        {
            throw (DunesServerException) e;
        }
        else if (e instanceof InvocationTargetException)
        {
            this.handleException(((InvocationTargetException) e).getTargetException());
        }
        else if (e instanceof UndeclaredThrowableException)
        {
            this.handleException(((UndeclaredThrowableException) e).getUndeclaredThrowable());
        }
        else
        {
            logger.error("Server Error...", e);
            throw new DunesServerException(e.getMessage());
        }
    }

    /**
     * Checks run in order: a missing context, client id or session id gives a RemoteException, and
     * a context marked internal gives NotAuthorizedException, since this path serves remote calls
     * only.
     */
    private void checkClientContext(SecurityContext securityConext) throws RemoteException, NotAuthorizedException
    {
        if (null == securityConext)
        {
            throw new RemoteException("Client SecurityContext is missing");
        }

        if (null == securityConext.getClientId())
        {
            throw new RemoteException("ClientId is missing");
        }

        if (null == securityConext.getSessionId())
        {
            throw new RemoteException("SessionId is missing for client : [" + securityConext.getClientId() + "]");
        }

        if (securityConext.isInternal())
        {
            // disallow internal remote calls!
            throw new NotAuthorizedException("Remote method calls are forbiden for internal==true.");
        }
    }

    private void checkLocalAccess(IUserToken user, boolean isInternal) throws NotAuthorizedException
    {
        if (user instanceof InternalUserToken)
        {
            if (!isInternal)
            {
                throw new NotAuthorizedException("Remote method calls are forbiden for internal User.");
            }
        }
    }

    private void checkLocalAccess(String sessionId, boolean isInternal) throws NotAuthorizedException
    {
        if (!isInternal)
        {
            throw new NotAuthorizedException("Remote method calls are forbiden for internal User.");
        }
    }
}
