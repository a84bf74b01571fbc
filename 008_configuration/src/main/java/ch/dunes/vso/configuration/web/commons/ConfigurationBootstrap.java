package ch.dunes.vso.configuration.web.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * @class ConfigurationBootstrap
 * @description Class allows to request Spring beans
 * 
 */

public class ConfigurationBootstrap {
  private static Logger log = LoggerFactory.getLogger(ConfigurationBootstrap.class);

  /**
   * "classpath*" loads every matching context file from every jar on the classpath into a single
   * context.
   */
  private static final String CONFIG_LOCATION = "classpath*:/META-INF/spring/configuration/*-context.xml";
  private static ClassPathXmlApplicationContext sharedContext;
  private static final Object LOCK = new Object();

  public static <T> T getBean(Class<T> requiredType) {
    try {
      return getSharedContext().getBean(requiredType);
    } catch (NoSuchBeanDefinitionException e) {
      // don't log this exception because it's ok
    } catch (BeansException e) {
      // also catch other beans exceptions
      log.error(e.getMessage(), e);
    }

    // Callers get null both when the bean is missing and when it fails to be created.
    return null;
  }

  public static <T> T getBean(String name, Class<T> requiredType) {
    try {
      return getSharedContext().getBean(name, requiredType);
    } catch (NoSuchBeanDefinitionException e) {
      // don't log this exception because it's ok
    } catch (BeansException e) {
      // also catch other beans exceptions
      log.error(e.getMessage(), e);
    }

    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T> T getBean(String name, Object... args) {
    try {
      return (T) getSharedContext().getBean(name, args);
    } catch (NoSuchBeanDefinitionException e) {
      // don't log this exception because it's ok
    } catch (BeansException e) {
      // also catch other beans exceptions
      log.error(e.getMessage(), e);
    }

    return null;
  }

  /**
   * Double-checked locking on a non-volatile field; the first caller builds the context once,
   * which may be slow.
   */
  private static ClassPathXmlApplicationContext getSharedContext() {
    if (sharedContext == null) {
      synchronized (LOCK) {
        if (sharedContext == null) {
          sharedContext = new ClassPathXmlApplicationContext(CONFIG_LOCATION);
        }
      }
    }
    return sharedContext;
  }
}
