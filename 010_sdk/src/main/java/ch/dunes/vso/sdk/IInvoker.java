/*
 * Declares reflective invocation of a named method on a target object with a timeout. The second
 * form also takes the argument types, and either form may report a concurrent invocation.
 */
package ch.dunes.vso.sdk;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeoutException;

/**
 *
 * interface used to invoke methods on plugin factories
 *
 */
public interface IInvoker {
    public Object invoke(Object invoke, String method, Object[] args, long timeout) throws SecurityException, NoSuchMethodException, InvocationTargetException, TimeoutException, ConcurrentInvocationException;
    public Object invoke(Object invoke, String method, Class[] argsType, Object[] args, long timeout) throws SecurityException, NoSuchMethodException, InvocationTargetException, TimeoutException, ConcurrentInvocationException;
}
