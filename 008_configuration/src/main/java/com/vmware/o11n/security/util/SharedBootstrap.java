package com.vmware.o11n.security.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Gives the beans of the Spring context shared by the configuration tools (the SSO services). The
 * context is made from every {@code META-INF/spring/shared/*-context.xml} of the class path on
 * first use.
 */
public final class SharedBootstrap {

    private static final Logger log = LoggerFactory.getLogger(SharedBootstrap.class);

    private static final String CONFIG_LOCATION = "classpath*:/META-INF/spring/shared/*-context.xml";

    private static final Object LOCK = new Object();

    /**
     * The field is volatile so that a thread seeing it non-null in the unlocked check sees a fully
     * built context.
     */
    private static volatile ClassPathXmlApplicationContext sharedContext;

    private SharedBootstrap() {
    }

    /**
     * The bean of the given type, or null when there is none or it cannot be made.
     */
    public static <T> T getBean(Class<T> requiredType) {
        try {
            return getSharedContext().getBean(requiredType);
        } catch (NoSuchBeanDefinitionException e) {
            // A missing bean is an expected case, so it is logged at debug level only.
            log.debug("No bean of type " + requiredType.getName());
        } catch (BeansException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    private static ClassPathXmlApplicationContext getSharedContext() {
        // The unlocked check covers the usual case; the check under the lock ensures only one
        // context is made.
        if (sharedContext == null) {
            synchronized (LOCK) {
                if (sharedContext == null) {
                    // classpath*: collects matching files from every class path entry. If building
                    // fails, the field stays null and the next call tries again.
                    sharedContext = new ClassPathXmlApplicationContext(CONFIG_LOCATION);
                }
            }
        }
        return sharedContext;
    }
}
