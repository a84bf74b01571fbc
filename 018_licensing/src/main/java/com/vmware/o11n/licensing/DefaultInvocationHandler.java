/*
 * Hides an object behind dynamic proxies whose handler is this class, so results passed to
 * wrapResult come back as proxies of the called method's declared return type, recursively. The
 * superclass uses getWrapped as the delegate, with wrapResult and onException as hooks.
 */
package com.vmware.o11n.licensing;

import com.vmware.o11n.licensing.wrapping.AbstractWrappingInvocationHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DefaultInvocationHandler extends AbstractWrappingInvocationHandler {

	private final Object target;

	public DefaultInvocationHandler(Object target) {
		this.target = target;
	}

	@Override
	protected Object wrapResult(Method method, Object obj) {
		// Proxy needs the declared return type to be an interface, and the new handler wraps the
		// returned object, so chained calls stay proxied.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { method
				.getReturnType() }, new DefaultInvocationHandler(obj));
	}

	@Override
	protected Object getWrapped() {
		return target;
	}

	// Translates exceptions from the wrapped implementation into this package's types, matched by simple class name
	@Override
	protected Throwable onException(Throwable t) {
		String name = t.getClass().getSimpleName();
		String msg = t.getMessage();
		if (name.equals("DLFException")) {
			// A missing or failing getter yields null, which becomes error code 0 below.
			Long code = (Long) getMethodValue(t, "getErrorCode");
			Object attr = getMethodValue(t, "getLicenseAttributes");
			LicenseAttributes wrapped = null;
			if (attr != null) {
				// This uses the wrapped object's class loader, while wrapResult uses this class's
				// loader.
				wrapped = (LicenseAttributes) Proxy.newProxyInstance(
						getWrappedClassLoader(), new Class[] { LicenseAttributes.class },
						new DefaultInvocationHandler(attr));
			}
			return new DLFException(msg, t, wrapped, (code != null ? code.longValue() : 0));
		}
		if (name.equals("SerialNumException")) {
			return new SerialNumException(msg, t);
		}
		return super.onException(t);
	}

	// Reflectively invokes a no-arg method declared on the target's class; returns null on any failure
	protected Object getMethodValue(Object target, String method) {
		try {
			// getDeclaredMethod finds only methods declared on that exact class, so an inherited
			// getter yields null.
			return target.getClass().getDeclaredMethod(method).invoke(target);
		} catch (Throwable t) {
			return null;
		}
	}

}
