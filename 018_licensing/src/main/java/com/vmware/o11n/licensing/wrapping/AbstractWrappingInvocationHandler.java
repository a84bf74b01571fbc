package com.vmware.o11n.licensing.wrapping;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Proxy handler that forwards each call of an interface method to the method of the same name on a
 * wrapped object. Proxied arguments are unwrapped before the call; results that are not instances
 * of the declared return type are wrapped again, and exceptions thrown by the wrapped object are
 * translated by {@link #onException(Throwable)}.
 */
public abstract class AbstractWrappingInvocationHandler implements InvocationHandler {

    /**
     * @return the object the calls are forwarded to
     */
    protected abstract Object getWrapped();

    /**
     * Wraps a result of the wrapped object so that it can be returned as the declared return type
     * of the method.
     */
    protected abstract Object wrapResult(Method method, Object result);

    /**
     * Translates an exception thrown by the wrapped object. By default it is thrown as is.
     */
    protected Throwable onException(Throwable t) {
        return t;
    }

    /**
     * @return the class loader the proxies around results are defined in
     */
    protected ClassLoader getWrappedClassLoader() {
        return getClass().getClassLoader();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object wrapped = getWrapped();
        if (method.getDeclaringClass() == Object.class) {
            return invokeObjectMethod(proxy, method, args, wrapped);
        }

        Object[] callArgs = unwrapArguments(args);
        Method target = findTargetMethod(wrapped.getClass(), method, callArgs);

        Object result;
        try {
            result = target.invoke(wrapped, callArgs);
        } catch (InvocationTargetException e) {
            throw onException(e.getTargetException());
        }

        Class<?> returnType = method.getReturnType();
        if (result == null || returnType == void.class) {
            return null;
        }
        if (returnType.isPrimitive() || returnType.isInstance(result)) {
            return result;
        }
        return wrapResult(method, result);
    }

    private Object invokeObjectMethod(Object proxy, Method method, Object[] args, Object wrapped) {
        String name = method.getName();
        if (name.equals("equals")) {
            Object other = args[0];
            return Boolean.valueOf(proxy == other || wrapped.equals(unwrap(other)));
        }
        if (name.equals("hashCode")) {
            return Integer.valueOf(wrapped.hashCode());
        }
        return wrapped.toString();
    }

    private static Object[] unwrapArguments(Object[] args) {
        if (args == null) {
            return new Object[0];
        }
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = unwrap(args[i]);
        }
        return result;
    }

    private static Object unwrap(Object arg) {
        if (arg != null && Proxy.isProxyClass(arg.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(arg);
            if (handler instanceof AbstractWrappingInvocationHandler) {
                return ((AbstractWrappingInvocationHandler) handler).getWrapped();
            }
        }
        return arg;
    }

    private static Method findTargetMethod(Class<?> targetClass, Method method, Object[] args) {
        for (Method candidate : targetClass.getMethods()) {
            if (!candidate.getName().equals(method.getName())) {
                continue;
            }
            Class<?>[] types = candidate.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < types.length && matches; i++) {
                matches = accepts(types[i], args[i]);
            }
            if (matches) {
                return candidate;
            }
        }
        throw new IllegalStateException("No method " + method.getName() + " with " + args.length
                + " matching argument(s) on " + targetClass.getName());
    }

    private static boolean accepts(Class<?> type, Object arg) {
        if (arg == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            return boxed(type).isInstance(arg);
        }
        return type.isInstance(arg);
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        } else if (primitive == char.class) {
            return Character.class;
        } else if (primitive == float.class) {
            return Float.class;
        }
        return Double.class;
    }
}
