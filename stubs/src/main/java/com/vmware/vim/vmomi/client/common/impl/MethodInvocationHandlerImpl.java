// Stand-in for the SOAP client invocation handler behind every managed-object stub; calls are answered by the
// in-process server registered for the binding (com.vmware.vim.vmomi.client.inprocess), not sent over the wire.
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.ext.ResultInterceptor;
import com.vmware.vim.vmomi.client.inprocess.InProcessServer;
import com.vmware.vim.vmomi.client.inprocess.InProcessServers;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.ManagedObjectFactory;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Handles the calls of one stub: the stub's own methods (request context, reference), the Object
 * methods, and the managed-object methods, which go to the in-process server for the endpoint.
 * Asynchronous variants (last parameter a {@link Future}) run synchronously and complete the future.
 */
public class MethodInvocationHandlerImpl implements InvocationHandler {

    private final ManagedObjectReference _moRef;
    private final ManagedObjectType _moType;
    private final VmodlVersion _version;
    private final ProtocolBinding _binding;
    private final ManagedObjectFactory _factory;
    private final ResultInterceptor _resultInterceptor;
    private final RequestRetryCallback _retryCallback;
    private volatile RequestContext _requestContext;

    public MethodInvocationHandlerImpl(ManagedObjectReference moRef, ManagedObjectType moType, VmodlVersion version,
            ProtocolBinding binding, ManagedObjectFactory factory, ResultInterceptor resultInterceptor,
            RequestRetryCallback retryCallback) {
        _moRef = moRef;
        _moType = moType;
        _version = version;
        _binding = binding;
        _factory = factory;
        _resultInterceptor = resultInterceptor;
        _retryCallback = retryCallback;
    }

    public void _setRequestContext(RequestContext context) {
        _requestContext = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(name)) {
                return Boolean.valueOf(proxy == args[0]);
            } else if ("hashCode".equals(name)) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            return "Stub of " + _moRef + " (" + _version + ")";
        }
        if ("_setRequestContext".equals(name)) {
            _requestContext = (RequestContext) args[0];
            return null;
        }
        Class<?>[] types = method.getParameterTypes();
        boolean async = types.length > 0 && Future.class.isAssignableFrom(types[types.length - 1]);
        Object[] callArgs = args == null ? new Object[0] : args;
        Method syncMethod = method;
        if (async) {
            callArgs = Arrays.copyOf(callArgs, callArgs.length - 1);
            syncMethod = _moType.getTypeClass().getMethod(name, Arrays.copyOf(types, types.length - 1));
        }
        try {
            Object result = call(syncMethod, callArgs);
            if (async) {
                @SuppressWarnings("unchecked")
                Future<Object> future = (Future<Object>) args[args.length - 1];
                future.set(result);
                return null;
            }
            return result;
        } catch (Exception e) {
            if (async) {
                @SuppressWarnings("unchecked")
                Future<Object> future = (Future<Object>) args[args.length - 1];
                future.setException(e);
                return null;
            }
            throw e;
        }
    }

    private Object call(Method method, Object[] args) throws Exception {
        InvocationContext context = new InvocationContext(_moType.getManagedMethod(method), _moRef, _binding, args);
        int attempt = 0;
        while (true) {
            attempt++;
            try {
                InProcessServer server = InProcessServers.lookup(_moType.getTypeClass(), _binding.getEndpointUri());
                if (server == null) {
                    throw new ConnectionException("No server answers at " + _binding.getEndpointUri());
                }
                Object result = server.invoke(_binding, _moRef, method, args, _requestContext);
                return _resultInterceptor == null ? result : _resultInterceptor.intercept(context, result, null);
            } catch (InvocationTargetException e) {
                Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                if (_retryCallback != null && _retryCallback.retry(context, cause, attempt)) {
                    continue;
                }
                if (_resultInterceptor != null) {
                    return _resultInterceptor.intercept(context, null, cause);
                }
                throw cause;
            } catch (Exception e) {
                if (_retryCallback != null && _retryCallback.retry(context, e, attempt)) {
                    continue;
                }
                if (_resultInterceptor != null) {
                    return _resultInterceptor.intercept(context, null, e);
                }
                throw e;
            }
        }
    }
}
