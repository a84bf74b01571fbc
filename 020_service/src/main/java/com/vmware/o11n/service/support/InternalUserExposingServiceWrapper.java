package com.vmware.o11n.service.support;

import ch.dunes.model.users.VSOInternalUser;
import ch.dunes.util.InternalUserToken;

import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.security.support.SecurityContextHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.UUID;

import org.springframework.util.ReflectionUtils;

/**
 * Wrap invocation on a service instance so that internal user is exposed during
 * invocation of the service method.
 */
public class InternalUserExposingServiceWrapper<T> {
    
    private final Object delegateService;
    
    private Class<T> interfaceClass;
    
    /**
     * Create a wrapper for the target service.
     * @param target
     * @param interfaceClass
     */
    private InternalUserExposingServiceWrapper(Object target, Class<T> interfaceClass) {
        
        // Checked eagerly so a mismatched target fails here instead of on the first proxied call.
        if (!interfaceClass.isInstance(target)) {
            throw new IllegalArgumentException("Target class [" + target.getClass() + "], does not implements iterface["
                    + interfaceClass);
        }

        this.delegateService = target;
        this.interfaceClass = interfaceClass;
    }
    
    /**
     * Returns a proxy implementing only interfaceClass; each call on it runs the target under a
     * fresh internal-user security context.
     */
    public static <T>  T  wrap(Object target, Class<T> interfaceClass) {
        
        return  new InternalUserExposingServiceWrapper<T>(target, interfaceClass).createProxy();
    }
    
    /**
     * Create dynamic proxy for the delegate service       
     * 
     * @return dynamic proxy object
     */
    private T createProxy() {
        // The proxy uses the target's class loader, so interfaceClass has to be visible from that
        // loader.
        return interfaceClass.cast(Proxy.newProxyInstance(getClassLoader(), new Class[] { interfaceClass }, new InternalUserInvocationHandler()));
    }

    /** 
     * Get classloader from delegate service
     * 
     * @return classloader object
     */
    private ClassLoader getClassLoader() {
        return delegateService.getClass().getClassLoader();
    }    
    
    /**
     * Create a security context with exposed egenerated internal user.
     * 
     * @return ServerSecurityContext
     */
    private ServerSecurityContext getSecurityContext() {
        
        SecurityContext clientContext = new SecurityContext();
        // A new random id is built for every invocation and used for both client id and session
        // id, so no two calls share a context.
        String id = UUID.randomUUID().toString();
        clientContext.setClientId(id);        
        clientContext.setInternal(true);
        clientContext.setSessionId(id);
        
        return new ServerSecurityContext(clientContext, new InternalVcoUserAuthenticationToken(), null);
    }
    
    /**
     * Invokes the delegate service with the internal user's security context installed
     */
    private class InternalUserInvocationHandler implements InvocationHandler {

        /**
         * {@inheritDoc}
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // The caller's context is saved before the internal one is installed, so it can be
            // restored afterwards.
            ServerSecurityContext currentSecurityConext = SecurityContextHolder.currentSecurityConext();
            try {
                SecurityContextHolder.installSecurityContext(getSecurityContext());
                // ReflectionUtils rethrows checked exceptions from the target wrapped in an
                // unchecked exception, so callers can see a different exception type than the
                // interface declares.
                return ReflectionUtils.invokeMethod(method, delegateService, args);
            } finally {
                // restore original security context
                if (null != currentSecurityConext) {
                    SecurityContextHolder.installSecurityContext(currentSecurityConext);
                } else {
                    SecurityContextHolder.cleanUp();
                }
            }
        }
    }
    
    /**
     * This token is used for generated internal user token
     * 
     */
    private static class InternalVcoUserAuthenticationToken extends VcoUserAuthenticationToken {

        private static final long serialVersionUID = -1941803249728569843L;

        public InternalVcoUserAuthenticationToken() {
            super(new InternalUserToken(), new ArrayList());            
            setVSOUser(new VSOInternalUser());
        }        
    }
    
}
