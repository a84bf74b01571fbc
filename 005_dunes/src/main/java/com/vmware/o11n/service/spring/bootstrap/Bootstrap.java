package com.vmware.o11n.service.spring.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the server's Spring context, so that code outside the context can request its beans.
 * The context sets itself here as it starts: Bootstrap is a bean of the server context.
 */
public class Bootstrap implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(Bootstrap.class);

    private static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> requiredType) {
        if (context == null) {
            log.warn("Server context not started: no bean of type {}", requiredType.getName());
            return null;
        }
        try {
            return context.getBean(requiredType);
        } catch (NoSuchBeanDefinitionException e) {
            log.debug(e.getMessage());
        } catch (BeansException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        if (context == null) {
            log.warn("Server context not started: no bean {}", name);
            return null;
        }
        try {
            return context.getBean(name, requiredType);
        } catch (NoSuchBeanDefinitionException e) {
            log.debug(e.getMessage());
        } catch (BeansException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }
}
