package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.ext.ResultInterceptor;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.ClientFactory;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

import java.net.URI;
import java.util.concurrent.Executor;

/**
 * Interface for the VMOMI client.
 *
 */
public interface Client {
   /**
    * Gets the protocol binding for this client. The {@link ProtocolBinding}
    * object exposes the lower level API for sending requests, binding
    * sessions and etc.
    *
    * @return The protocol binding
    */
   public ProtocolBinding getBinding();

   /**
    * Creates and new stub that can be used for accessing managed objects.
    *
    * @param moRef The reference of the managed object
    * @param moType The type of the managed object
    * @return The stub
    */
   public <T extends ManagedObject> T createStub(Class<T> moType, ManagedObjectReference moRef);

   /**
    * Shutdown the client, releasing all threads and any other allocated
    * resources.
    */
   public void shutdown();

   /**
    * {@link Client} factory class.
    */
   public static class Factory {

      /**
       * Deprecated overload. It behaves as if null were passed for both the HTTP configuration and
       * the result interceptor.
       */
      @Deprecated
      public static Client createClient(URI endPoint, Class<?> versionClass,
                                        Executor executor) {
         return createClient(endPoint, versionClass, executor, null);
      }

      /**
       * Deprecated overload. It behaves as if null were passed for the result interceptor.
       */
      @Deprecated
      public static Client createClient(URI endPoint, Class<?> versionClass,
                                        Executor executor, HttpConfiguration httpConfig) {
         return createClient(endPoint, versionClass, executor, httpConfig, null);
      }

      /**
       * Builds an HttpClientConfigurationImpl from the separate arguments. A null httpConfig is
       * not set, so the configuration keeps its own default. The result interceptor is set even
       * when it is null.
       */
      @Deprecated
      public static Client createClient(URI endPoint, Class<?> versionClass,
                                        Executor executor, HttpConfiguration httpConfig, ResultInterceptor resultInterceptor) {
         HttpClientConfiguration config = new HttpClientConfigurationImpl();
         config.setExecutor(executor);
         if (httpConfig != null) {
            config.setHttpConfiguration(httpConfig);
         }
         config.setResultInterceptor(resultInterceptor);
         return createClient(endPoint, versionClass, config);
      }


      /**
       * Creates a new client for the given end point with the provided configuration.
       *
       * @param endPoint The end point of the server
       * @param versionClass The class of the VI API version
       * @param config The client configuration
       * @return The newly created client
       */
      public static Client createClient(URI endPoint, Class<?> versionClass,
                                        ClientConfiguration config) {
         // Only HttpClientConfiguration is accepted, and any other ClientConfiguration
         // implementation gets IllegalArgumentException. A null config fails the instanceof test,
         // and then config.getClass() throws NullPointerException instead.
         if (config instanceof HttpClientConfiguration) {
            return ClientFactory.createHttpClient(endPoint, versionClass,
                  (HttpClientConfiguration)config,
                  VmodlVersionMap.Factory.getEvdatixVersionMap());
         } else {
            throw new IllegalArgumentException(
                  "Unknow client configuration type: " + config.getClass());
         }
      }

      /**
       * Creates a new client for the given end point.
       *
       * @param endPoint The end point of the server
       * @param versionClass The class of the VI API version
       * @return The newly created client
       */
      public static Client createClient(URI endPoint, Class<?> versionClass) {
         // A fresh default HttpClientConfigurationImpl is used, so this always takes the HTTP
         // path.
         return createClient(endPoint, versionClass, new HttpClientConfigurationImpl());
      }
   }
}
