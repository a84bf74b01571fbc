/*
 * Spring factory bean that exposes a singleton IVSOFactory with no real implementation behind it.
 * afterPropertiesSet builds an AOP proxy whose interceptor answers IObjectFactory methods with
 * fixed defaults. It routes every other call, by method name and parameter types, first to the
 * runtime service, then to the management service, and throws UnsupportedOperationException when
 * neither matches. getObject returns null until afterPropertiesSet has run.
 */
package com.vmware.o11n.service.support;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;

import com.vmware.o11n.service.IVcoAllManagementService;
import com.vmware.o11n.service.workflow.runtime.IVcoAllRuntimeService;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * FactoryBean implementation for VSOFactory proxy 
 * 
 */
public class VSOFactoryProxyFactoryBean implements FactoryBean<IVSOFactory>, InitializingBean,
        BeanClassLoaderAware {

    private IVSOFactory proxy;    
    /**
     * Used only if Spring does not call setBeanClassLoader before afterPropertiesSet.
     */
    private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();
    private IVcoAllManagementService managementService;
    private IVcoAllRuntimeService runtimeService;    

    @Override
    public IVSOFactory getObject() throws Exception {
        return proxy;
    }

    @Override
    public Class<?> getObjectType() {
        return IVSOFactory.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }    

    @Override
    public void afterPropertiesSet() throws Exception {

        // The interceptor receives the service references held at this moment; reassigning the
        // fields afterwards does not reach it.
        this.proxy =
                (IVSOFactory) (new ProxyFactory(IVSOFactory.class, new VSOFactoryMethodInterceptor(runtimeService, managementService))).getProxy(beanClassLoader);
    }

    @Override
    public void setBeanClassLoader(ClassLoader classLoader) {
        this.beanClassLoader = classLoader;
    }
    
    /**
     * MethodInterceptor to help mimic {@link IVSOFactory} without actual implementation
     */
    private static class VSOFactoryMethodInterceptor implements MethodInterceptor {

        private IVcoAllRuntimeService runtimeService;
        private IVcoAllManagementService managementService;

        public VSOFactoryMethodInterceptor(IVcoAllRuntimeService runtimeService,
                IVcoAllManagementService managementService) {
            this.runtimeService = runtimeService;
            this.managementService = managementService;
        }

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {

            Method method = invocation.getMethod();
            String methodName = method.getName();

            // Checked first, so an IObjectFactory method never reaches a service, even if a
            // service declares a method with the same signature.
            if (isIObjectFactoryMethod(method)) {
                return invokeIObjectFactoryMethod(invocation);
            }

            // Try feed call to runtime service
            Class<?>[] parameterTypes = invocation.getMethod().getParameterTypes();
            // The lookup uses the service's runtime class and the exact parameter types of the
            // interface method; Spring's findMethod also searches superclasses. A runtime-service
            // match wins over any management-service method with the same signature.
            Method targetMethod =
                    ReflectionUtils.findMethod(runtimeService.getClass(), methodName, parameterTypes);
            if (null != targetMethod) {
                // Spring rethrows the exception the target method throws, not a reflection
                // wrapper.
                return AopUtils.invokeJoinpointUsingReflection(runtimeService, targetMethod, invocation.getArguments());
            }

            // Try management service
            targetMethod =
                    ReflectionUtils.findMethod(managementService.getClass(), methodName, parameterTypes);
            if (null != targetMethod) {
                return AopUtils.invokeJoinpointUsingReflection(managementService, targetMethod, invocation.getArguments());
            }

            // Reached when neither service has a method with this name and these parameter types.
            throw new UnsupportedOperationException("Method [" + invocation.toString() + "] is not supported");
        }

        private Object invokeIObjectFactoryMethod(MethodInvocation invocation) {

            Method method = invocation.getMethod();
            String methodName = method.getName();

            // Fixed answers: lookups report no registered object (false, then null), isRemote and
            // isWebFactory return false, and any other IObjectFactory method returns null.
            if ("hasRegisteredObjectWithId".equals(methodName)) {
                return false;
            }

            if ("getRegisteredObjectWithId".equals(methodName)) {
                return null;
            }

            if ("isRemote".equals(methodName)) {
                return false;
            }

            if ("isWebFactory".equals(methodName)) {
                return false;
            }

            return null;
        }

        private boolean isIObjectFactoryMethod(Method method) {

            try {

                // getDeclaredMethod sees only methods declared directly on IObjectFactory, so
                // methods it inherits from other interfaces are routed to the services instead.
                IObjectFactory.class.getDeclaredMethod(method.getName(), method.getParameterTypes());

                return true;
            } catch (SecurityException ex) {

                // A security-manager refusal is treated like "not a factory method", so the call
                // falls through to the services.
                return false;
            } catch (NoSuchMethodException ex) {

                return false;
            }
        }
    }    
}
