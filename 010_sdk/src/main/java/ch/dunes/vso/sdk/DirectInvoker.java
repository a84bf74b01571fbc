package ch.dunes.vso.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

public class DirectInvoker implements IInvoker {
  private final ClassLoader classLoader;

  public DirectInvoker(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  public Object invoke(Object target, String method, Object[] args, long timeout)
      throws SecurityException, NoSuchMethodException,
      InvocationTargetException, TimeoutException,
      ConcurrentInvocationException {
    // Parameter types come from the runtime classes of the arguments, so getMethod needs an exact
    // public signature match; a primitive parameter such as int never matches a boxed Integer
    // argument.
    Class<?>[] params = new Class[args.length];
    for (int j = 0; j < args.length; j++) {

      // A null argument carries no type, so it is looked up as Object and only matches a method
      // declaring Object at that position.
      Class<?> clazz = Object.class;

      if (args[j] != null) {
        clazz = args[j].getClass();
      }

      params[j] = clazz;
    }

    Method m = target.getClass().getMethod(method, params);
    // use the ClassLoader of the current context to be able to load all
    // classes which may be needed for casting
    ClassLoader callerClassLoader = Thread.currentThread()
        .getContextClassLoader();
    try {
      // The context class loader is swapped only for the duration of the call, and the finally
      // block puts the caller's loader back even when the call throws.
      Thread.currentThread().setContextClassLoader(classLoader);
      return m.invoke(target, args);
    } catch (IllegalArgumentException e) {
      // needed to fit in the interface
      throw new InvocationTargetException(e);
    } catch (IllegalAccessException e) {
      throw new InvocationTargetException(e);
    } finally {
      // restore old class loader
      Thread.currentThread().setContextClassLoader(callerClassLoader);
    }
  }

  /**
   * Same as the other invoke, but the caller supplies the exact parameter types, which allows
   * primitive or null-typed parameters to be matched; the timeout is not used here either.
   */
  public Object invoke(Object target, String method, Class[] params,
      Object[] args, long timeout) throws SecurityException,
      NoSuchMethodException, InvocationTargetException, TimeoutException,
      ConcurrentInvocationException {
    Method m = target.getClass().getMethod(method, params);
    // use the ClassLoader of the current context to be able to load all
    // classes which may be needed for casting
    ClassLoader callerClassLoader = Thread.currentThread()
        .getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(classLoader);
      return m.invoke(target, args);
    } catch (IllegalArgumentException e) {
      // needed to fit in the interface
      throw new InvocationTargetException(e);
    } catch (IllegalAccessException e) {
      throw new InvocationTargetException(e);
    } finally {
      // restore old class loader
      Thread.currentThread().setContextClassLoader(callerClassLoader);
    }
  }
}
