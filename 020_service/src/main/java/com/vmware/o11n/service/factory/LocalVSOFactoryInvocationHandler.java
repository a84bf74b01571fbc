/*
 * Builds dynamic proxies that implement IVSOFactory and ILogFactory, all backed by this handler. A
 * connect method must run first: it authenticates through VcoFactoryFacade and stores the
 * Authentication, and until then every proxy call throws LoginException. After that, invoke
 * answers a few methods locally and forwards the rest to invokeOperation. invokeOperation installs
 * a server security context for the session, finds the same-named method on the facade bean and
 * runs it through AccessRightsInterceptor, then restores the previous context. Collaborators come
 * from init or from setters that only fill empty fields.
 */
package com.vmware.o11n.service.factory;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.ILogFactory;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.support.Authentication;
import com.vmware.o11n.model.support.MethodInvocationData;
import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.model.support.proxy.VSOFactoryInvocationHandler;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.security.AccessRightsInterceptor;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

import javax.security.auth.login.LoginException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.security.util.SimpleMethodInvocation;
import org.springframework.util.ReflectionUtils;

/**
 * Equality and hash code depend only on clientId.
 */
public class LocalVSOFactoryInvocationHandler implements InvocationHandler, VSOFactoryInvocationHandler,
		BeanClassLoaderAware {

	private static final Logger log = LoggerFactory.getLogger(LocalVSOFactoryInvocationHandler.class);

	private final Object beanInstanceMonitor = new Object();

	private VcoFactoryFacade facade;

	private Authentication authentication;

	/**
	 * A random UUID that identifies this handler to the facade at authentication and in every
	 * forwarded SecurityContext.
	 */
	private String clientId = UUID.randomUUID().toString();

	private ClassLoader classLoader;

	private VcoSecurityService securityService;

	private AccessRightsInterceptor accessRightsInterceptor;

	/**
	 * When true, model objects returned by forwarded calls are registered with the calling proxy.
	 */
	private boolean registerWithObjects;

	private Cache accessRightsCache;

	public LocalVSOFactoryInvocationHandler() throws DunesServerException {

	}

	public LocalVSOFactoryInvocationHandler(boolean registerWithobjects) throws DunesServerException {
		this();
		this.registerWithObjects = registerWithobjects;
	}

	public IVSOFactory connect(String sessionId, AccessPointType accessPointType, boolean isInternal)
			throws LoginException, RemoteException, DunesServerException {
		// Each connect replaces the stored authentication, and all proxies created earlier share
		// this handler, so they also switch to the newest one.
		this.authentication = getFactoryBeanInstance().authenticate(sessionId, accessPointType, clientId, isInternal);
		return createProxy();
	}

	public IVSOFactory connect(IUserToken user, boolean isInternal) throws RemoteException, LoginException,
			DunesServerException {
		IUserToken userToken = convertToInternalIfNeeded(user);
		this.authentication = getFactoryBeanInstance().authenticate(userToken, clientId, isInternal);
		return createProxy();
	}

	public IVSOFactory connect(IUserToken user, AccessPointType accessPointType, boolean isInternal)
			throws RemoteException, LoginException, DunesServerException {
		IUserToken userToken = convertToInternalIfNeeded(user);
		this.authentication = getFactoryBeanInstance().authenticate(userToken, accessPointType, clientId, isInternal);
		return createProxy();
	}

	/**
	 * Replaces a user token that stands for the internal user with an InternalUserToken.
	 */
	private IUserToken convertToInternalIfNeeded(IUserToken userToken) {
		// An existing InternalUserToken is kept as it is. A plain UserToken that
		// InternalUserToken.isInternal accepts is replaced by a fresh InternalUserToken, and any
		// other token passes through unchanged.
		if (userToken instanceof InternalUserToken)
			return userToken;
		if (userToken instanceof UserToken)
			if (InternalUserToken.isInternal((UserToken) userToken))
				return new InternalUserToken();
		return userToken;
	}

	private IVSOFactory createProxy() {
		return (IVSOFactory) Proxy.newProxyInstance(getClassLoader(), new Class[] { IVSOFactory.class,
				ILogFactory.class }, this);
	}

	/**
	 * A null result from handleLocal means the call was not handled locally. This includes
	 * getVSOUser when the authentication has no user, which is then forwarded to the facade.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws DunesServerException, Throwable {
		if (null == getAuthentication())
			throw new LoginException("Not authenticated");
		Object result = handleLocal(method, args);
		if (null != result)
			return result;

		SecurityContext securityConext = new SecurityContext();
		securityConext.setClientId(clientId);
		securityConext.setSessionId(getAuthentication().getSessionId());
		// Every forwarded call is marked internal and carries the session ID from the latest
		// authentication.
		securityConext.setInternal(true);

		MethodInvocationData methodInvocationData = new MethodInvocationData();
		methodInvocationData.setMethodName(method.getName());
		methodInvocationData.setMethodParams(args);
		methodInvocationData.setParameterTypes(method.getParameterTypes());
		result = doInvoke(securityConext, methodInvocationData);
		if (registerWithObjects)
			registerResultWithFactory(proxy, result);
		return result;
	}

	protected Authentication getAuthentication() {
		return authentication;
	}

	/**
	 * The proxy always implements IVSOFactory because createProxy lists that interface. Each
	 * element of a Collection result is registered separately.
	 */
	private void registerResultWithFactory(Object proxy, Object result) {
		if (proxy instanceof IVSOFactory) {
			IVSOFactory factory = (IVSOFactory) proxy;
			if (result instanceof Collection) {
				Collection<?> values = (Collection) result;
				for (Object object : values) {
					registerObjectWithFactory(object, factory);
				}
			}
			else {
				registerObjectWithFactory(result, factory);
			}
		}
	}

	private void registerObjectWithFactory(Object object, IVSOFactory factory) {
		if (object instanceof IModelObject) {
			try {
				((IModelObject) object).register(factory);
			}
			catch (AlreadyRegisteredException e) {
				// An object that is already registered is only logged at debug level, and the call
				// still returns normally.
				log.debug("Can't register dunes object with factory", e);
			}
		}
	}

	/**
	 * Matches on the method name alone, so every overload named equals, hashCode or toString is
	 * handled here whatever its parameters.
	 */
	private Object handleLocal(Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("getVSOUser"))
			return getAuthentication().getVsoUser();
		if (name.equals("getSessionID"))
			return getAuthentication().getSessionId();
		if (name.equals("equals"))
			return equals(args[0]);
		if (name.equals("hashCode"))
			return hashCode();
		if (name.equals("toString"))
			return "ProxyFactory:[clientId=" + clientId + "]";
		return null;
	}

	public Object invokeOperation(MethodInvocationData methodInvocationData, SecurityContext clientContext)
			throws DunesServerException, RemoteException {
		Object[] params = methodInvocationData.getMethodParams();
		// The session must still be active in the security service; otherwise the call fails
		// before any context is installed.
		IVcoUserToken userToken = securityService.loadTokenForSession(clientContext.getSessionId());
		if (null == userToken)
			throw new NotAuthorizedException("No active session with id [" + clientContext.getSessionId() + "]");
		// The previous context is saved so the finally block can put it back, which keeps an outer
		// call on the same thread intact. With no previous context, the thread's context is
		// cleared.
		ServerSecurityContext currentSecurityConext = SecurityContextHolder.currentSecurityConext();
		SecurityContextHolder.installSecurityContext(new ServerSecurityContext(clientContext, userToken,
				accessRightsCache));
		try {
			Class<?>[] paramTypes = methodInvocationData.getParameterTypes();
			// The method is found by name and exact parameter types on the facade's runtime class.
			// If none matches, the call returns null.
			Method method = ReflectionUtils.findMethod(getFactoryBeanInstance().getClass(), methodInvocationData
					.getMethodName(), paramTypes);
			if (null != method) {
				return accessRightsInterceptor.invoke(new SimpleMethodInvocation(getFactoryBeanInstance(), method,
						params));
			}
		}
		catch (Throwable e) {
			// handleException always throws, so after an exception the final return is never
			// reached.
			handleException(e);
		}
		finally {
			if (null != currentSecurityConext)
				SecurityContextHolder.installSecurityContext(currentSecurityConext);
			else
				SecurityContextHolder.cleanUp();
		}
		return null;
	}

	/**
	 * Creates the facade bean lazily on first use and guards it with the same monitor as init, so
	 * both assign the facade only once. Unlike getBean, a lookup failure here is not wrapped in
	 * DunesServerException.
	 */
	private VcoFactoryFacade getFactoryBeanInstance() throws DunesServerException, LoginException {
		synchronized (beanInstanceMonitor) {
			if (this.facade == null)
				this.facade = Bootstrap.getBean(VcoFactoryFacade.class);
			return this.facade;
		}
	}

	protected <T> T getBean(final Class<T> requiredType) throws DunesServerException {
		try {
			return Bootstrap.getBean(requiredType);
		}
		catch (BeansException e) {
			throw new DunesServerException("Error lookup bean of type:" + requiredType, e);
		}
	}

	protected <T> T getBean(final String name, final Class<T> requiredType) throws DunesServerException {
		try {
			return Bootstrap.getBean(name, requiredType);
		}
		catch (BeansException e) {
			throw new DunesServerException("Error lookup bean of type:" + requiredType, e);
		}
	}

	/**
	 * Prefers the loader set through BeanClassLoaderAware and otherwise uses the calling thread's
	 * context class loader.
	 */
	private ClassLoader getClassLoader() {
		if (classLoader != null)
			return classLoader;
		return Thread.currentThread().getContextClassLoader();
	}

	private Object doInvoke(SecurityContext securityConext, MethodInvocationData methodInvocationData)
			throws RemoteException, DunesServerException, LoginException {
		Object result;
		result = invokeOperation(methodInvocationData, securityConext);
		return result;
	}

	/**
	 * Rethrows remote and server exceptions as they are and unwraps reflection wrappers
	 * recursively. Anything else is wrapped, so an InvocationTargetException around an IOException
	 * ends up as a DunesServerException wrapping that IOException.
	 */
	private void handleException(Throwable e) throws RemoteException, DunesServerException {
		if (e instanceof RemoteException) {
			throw (RemoteException) e;
		}
		if (e instanceof DunesServerException) {
			throw (DunesServerException) e;
		}
		if (e instanceof InvocationTargetException) {
			handleException(((InvocationTargetException) e).getTargetException());
		}
		else if (e instanceof UndeclaredThrowableException) {
			handleException(((UndeclaredThrowableException) e).getUndeclaredThrowable());
		}
		else {
			throw new DunesServerException(e);
		}
	}

	@Override
	public int hashCode() {
		// clientId is set when the handler is created and never changed afterwards, so the result
		// is 31 + clientId.hashCode().
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final LocalVSOFactoryInvocationHandler other = (LocalVSOFactoryInvocationHandler) obj;
		if (clientId == null) {
			if (other.clientId != null)
				return false;
		}
		else if (!clientId.equals(other.clientId))
			return false;
		return true;
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Runs its lookups only while the facade is still null. If setFacade ran first, nothing is
	 * looked up here, so the security service and interceptor must come from their setters and
	 * accessRightsCache stays unset.
	 */
	public void init() throws DunesServerException {
		synchronized (beanInstanceMonitor) {
			if (facade == null) {
				this.facade = getBean(VcoFactoryFacade.class);
				securityService = getBean(VcoSecurityService.class);
				accessRightsInterceptor = getBean(AccessRightsInterceptor.class);
				CacheManager cacheManager = getBean("accessRightsCacheManager", CacheManager.class);
				accessRightsCache = cacheManager.getCache("access-rights");
			}
		}
	}

	public void setBeanClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Like the other setters, this one only fills an empty field, so the first value wins and
	 * later calls are ignored.
	 */
	public void setFacade(VcoFactoryFacade facade) {
		if (this.facade == null)
			this.facade = facade;
	}

	public void setSecurityService(VcoSecurityService securityService) {
		if (this.securityService == null)
			this.securityService = securityService;
	}

	public void setAccessRightsInterceptor(AccessRightsInterceptor accessRightsInterceptor) {
		if (this.accessRightsInterceptor == null)
			this.accessRightsInterceptor = accessRightsInterceptor;
	}

}
