/*
 * Mutable holder for client settings: result and invocation interceptors, executor, managed object
 * factory, retry callback and request context. Each getter returns whatever its setter last
 * stored, or null if it was never set. Nothing is validated, copied or synchronized, so settings
 * should be complete before the configuration is shared between threads.
 */
package com.vmware.vim.vmomi.client.impl;

import com.vmware.vim.vmomi.client.ClientConfiguration;
import com.vmware.vim.vmomi.client.ext.InvocationInterceptor;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.ext.ResultInterceptor;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.ManagedObjectFactory;

import java.util.concurrent.Executor;

/**
 * <code>ClientConfigurationImpl</code> class holds the client configuration.
 *
 */
public class ClientConfigurationImpl
implements ClientConfiguration {

    private ResultInterceptor _resultInterceptor;

    /**
     * Backs setExecutor and getExecutor. A null value means no executor.
     */
    private Executor _threadPool;

    private ManagedObjectFactory _factory;

    private InvocationInterceptor _invocationInterceptor;

    private RequestRetryCallback _requestRetryCallback;

    private RequestContext _requestContext;

    /* see ClientConfiguration
     */
    public void setResultInterceptor(
        final ResultInterceptor resultInterceptor) {
        this._resultInterceptor = resultInterceptor;
    }

    /* see ClientConfiguration
     */
    public ResultInterceptor getResulInterceptor() {
        // Pairs with setResultInterceptor and returns the stored instance, or null.
        return this._resultInterceptor;
    }

    /* see ClientConfiguration
     */
    public void setExecutor(
        final Executor threadPool) {
        this._threadPool = threadPool;
    }

    /* see ClientConfiguration
     */
    public Executor getExecutor() {
        return this._threadPool;
    }

    /* see ClientConfiguration
     */
    public void setManagedObjectFactory(
        final ManagedObjectFactory factory) {
        this._factory = factory;
    }

    /* see ClientConfiguration
     */
    public ManagedObjectFactory getManagedObjectFactory() {
        return this._factory;
    }

    /*
     * @see com.vmware.vim.vmomi.client.ClientConfiguration#
     *      setInvocationInterceptor(
     *      com.vmware.vim.vmomi.client.ext.InvocationInterceptor)
     */
    public void setInvocationInterceptor(
        final InvocationInterceptor invocationInterceptor) {
        // Stored here only. How it reaches the protocol binding's setInvocationInterceptor depends
        // on code outside this class.
        this._invocationInterceptor = invocationInterceptor;
    }

    /*
     * @see com.vmware.vim.vmomi.client.ClientConfiguration#
     *      getInvocationInterceptor()
     */
    public InvocationInterceptor getInvocationInterceptor() {
        return this._invocationInterceptor;
    }

    /**
     * @see com.vmware.vim.vmomi.client.ClientConfiguration#
     *      setRequestRetryCallback(
     *      com.vmware.vim.vmomi.client.ext.RequestRetryCallback)
     */
    public void setRequestRetryCallback(
        final RequestRetryCallback callback) {
        this._requestRetryCallback = callback;
    }

    /**
     * @see com.vmware.vim.vmomi.client.ClientConfiguration#
     *      getRequestRetryCallback()
     */
    public RequestRetryCallback getRequestRetryCallback() {
        // Null unless setRequestRetryCallback was called.
        return _requestRetryCallback;
    }

    /**
     * @see com.vmware.vim.vmomi.client.ClientConfiguration#
     *      setRequestContext(
     *      com.vmware.vim.vmomi.core.RequestContext)
     */
    public void setRequestContext(final RequestContext context) {
        this._requestContext = context;
    }

    /**
     * @see com.vmware.vim.vmomi.client.ClientConfiguration#
     *      getRequestContext()
     */
    public RequestContext getRequestContext() {
        // Returns the context exactly as stored. Changes made to it afterwards are visible through
        // this getter.
        return _requestContext;
    }
}
