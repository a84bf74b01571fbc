/*
 * Creates client-side managed object stubs as dynamic proxies. The type name in the reference is
 * resolved to a managed object type, and a proxy implementing that type's interface plus Stub
 * sends each call to a MethodInvocationHandlerImpl. That handler is given this factory's protocol
 * binding, result interceptor and retry callback, and the factory itself.
 */
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.common.Stub;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.ext.ResultInterceptor;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.ManagedObjectFactory;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ManagedObjectFactoryImpl implements ManagedObjectFactory {

    /**
     * Set once by the constructor; every proxy built here shares the same binding, interceptor and
     * callback.
     */
    ProtocolBinding _binding;
    RequestContext _requestContext;
    ResultInterceptor _resultInterceptor;
    RequestRetryCallback _requestRetryCallback;

    /**
     * Leaves the result interceptor and the retry callback null.
     */
    public ManagedObjectFactoryImpl(ProtocolBinding binding, RequestContext requestContext) {
        this(binding, requestContext, null, null);
    }

    public ManagedObjectFactoryImpl(ProtocolBinding binding, RequestContext requestContext,
                                    ResultInterceptor resultInterceptor,
                                    RequestRetryCallback requestRetryCallback) {
        this._binding = binding;
        this._requestContext = requestContext;
        this._resultInterceptor = resultInterceptor;
        this._requestRetryCallback = requestRetryCallback;
    }

    @Override
    public ManagedObject createManagedObject(VmodlContext context, VmodlTypeMap typeMap,
            VmodlVersion version, ManagedObjectReference moRef) {
        // The type is looked up by the name carried in the reference; if the lookup yields null,
        // an IllegalArgumentException naming that type is thrown.
        ManagedObjectType moType = (ManagedObjectType) typeMap.getEvdatixType(moRef.getType());
        if (moType == null) {
            throw new IllegalArgumentException(String.format("Unable to resolve type of %s",
                    moRef.getType()));
        }

        // The current thread's context class loader defines the proxy class, so both the type
        // class and Stub must be visible to it.
        return (ManagedObject) Proxy.newProxyInstance(Thread.currentThread()
                .getContextClassLoader(), new Class[] { moType.getTypeClass(), Stub.class },
                createInvocationHandler(version, moRef, moType));
    }

    private InvocationHandler createInvocationHandler(VmodlVersion version,
                                                      ManagedObjectReference moRef,
                                                      ManagedObjectType moType) {
        MethodInvocationHandlerImpl handler =
                new MethodInvocationHandlerImpl(moRef, moType, version, _binding, this,
                        this._resultInterceptor, this._requestRetryCallback);
        // Each handler gets a clone of the request context instead of the shared instance; with a
        // null context, the handler's context is left unset.
        if (_requestContext != null) {
            handler._setRequestContext(_requestContext.clone());
        }
        return handler;
    }
}
