package com.vmware.o11n.service.spring.bootstrap;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the server's Spring context, so that code outside the context can request its beans.
 * The context sets itself here as it starts: Bootstrap is a bean of the server context. A bean that
 * can't be had gives the context's BeansException, which the callers catch where a bean may be missing.
 */
public class Bootstrap implements ApplicationContextAware {

    /**
     * Volatile, because the context's starting thread sets it and any thread reads it. Readers see
     * it as soon as it is set.
     */
    private static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> requiredType) {
        // Before the context starts, callers get the same exception type as for a missing bean, so
        // one catch covers both cases.
        if (context == null) {
            throw new NoSuchBeanDefinitionException(requiredType.getName(), "the server context is not started");
        }
        return context.getBean(requiredType);
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        if (context == null) {
            throw new NoSuchBeanDefinitionException(name, "the server context is not started");
        }
        return context.getBean(name, requiredType);
    }
}
