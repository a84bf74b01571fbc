package com.vmware.vim.vmomi.client;

import com.vmware.vim.vmomi.client.ext.InvocationInterceptor;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.ext.ResultInterceptor;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.ManagedObjectFactory;

import java.util.concurrent.Executor;

/**
 * The {@link Client} configuration.
 */
public interface ClientConfiguration {
   /**
    * Configures a {@link ResultInterceptor}.
    *
    * @param resultInterceptor The result interceptor
    */
   public void setResultInterceptor(ResultInterceptor resultInterceptor);

   /**
    * Gets the previously configured {@link ResultInterceptor}.
    *
    * @return The result interceptor
    */
   public ResultInterceptor getResulInterceptor();

   /**
    * Configures an {@link Executor}.
    *
    * @param executor The executor
    */
   public void setExecutor(Executor executor);

   /**
    * Gets the previously configured {@link Executor}.
    *
    * @return The executor
    */
   public Executor getExecutor();

   /**
    * Configures a {@link ManagedObjectFactory}.
    *
    * @param factory The factory
    */
   public void setManagedObjectFactory(ManagedObjectFactory factory);

   /**
    * Gets the previously configured {@link ManagedObjectFactory}.
    *
    * @return The factory
    */
   public ManagedObjectFactory getManagedObjectFactory();

   /**
    * Configures an {@link InvocationInterceptor}.
    *
    * @param invocationInterceptor The invocation interceptor
    */
   public void setInvocationInterceptor(InvocationInterceptor invocationInterceptor);

   /**
    * Gets the previously configured {@link InvocationInterceptor}.
    *
    * @return The invocation interceptor
    */
   public InvocationInterceptor getInvocationInterceptor();

   /**
    * Configure a {@link RequestRetryCallback}
    *
    * @param requestRetryCallback The request retry callback
    */
   public void setRequestRetryCallback(RequestRetryCallback requestRetryCallback);

   /**
    * Gets the previously configured {@link RequestRetryCallback}
    *
    * @return The request retry callback
    */
   public RequestRetryCallback getRequestRetryCallback();

   /**
    * Configures a {@link RequestContext}.
    *
    * @param requestContext The request context
    */
   public void setRequestContext(RequestContext requestContext);

   /**
    * Gets the previously configured {@link RequestContext}.
    *
    * @return The request context
    */
   public RequestContext getRequestContext();
}
