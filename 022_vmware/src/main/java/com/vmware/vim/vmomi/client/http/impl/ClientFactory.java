/*
 * Builds an HttpClient for an endpoint. It looks up the vmodl version for the given class,
 * compiles the HTTP configuration, validates the inputs against the compiled result, and then
 * wires a protocol binding and a managed object factory into the client. The code assumes the
 * configuration is an HttpConfigurationImpl; any other implementation fails the cast.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.common.impl.ManagedObjectFactoryImpl;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientFactory {

   private static final Log LOG = LogFactory.getLog(ClientFactory.class);

   public static HttpClient createHttpClient(URI endPoint, Class<?> version, HttpClientConfiguration config,
         VmodlVersionMap versionMap) {
      VmodlVersion evdatixVersion = versionMap.getVersion(version);
      // Compilation runs before validation, so it happens even when the endpoint or version is
      // missing.
      config.getHttpConfigurationCompiler().compile(config.getHttpConfiguration());

      // Any other code that locks the compiled configuration cannot run between the active check
      // in validate and the reserve call made in the HttpClient constructor.
      synchronized (((HttpConfigurationImpl) config.getHttpConfiguration()).getCompiledConfiguration()) {
         validate(endPoint, evdatixVersion,
               ((HttpConfigurationImpl) config.getHttpConfiguration()).getCompiledConfiguration());

         if (LOG.isDebugEnabled()) {
            LOG.debug("Creating HTTP client with following properties:\n" +
                  "End point: " + endPoint + "\n" +
                  "Thread pool: " + config.getExecutor() + "\n" +
                  "Result interceptor: " + config.getResulInterceptor());
         }

         HttpProtocolBindingImpl binding =
               new HttpProtocolBindingImpl(endPoint, config.getExecutor(), config.getHttpConfiguration());
         binding.setInvocationInterceptor(config.getInvocationInterceptor());
         // A managed object factory set on the configuration takes priority. Otherwise a new
         // ManagedObjectFactoryImpl is built on this binding.
         return new HttpClient(evdatixVersion, binding,
               config.getManagedObjectFactory() == null ? new ManagedObjectFactoryImpl(binding, config.getRequestContext(),
                     config.getResulInterceptor(), config.getRequestRetryCallback()) : config.getManagedObjectFactory());
      }
   }

   /**
    * Checks run in this order: the configuration is still active, the version is present, the
    * endpoint is present, and HttpSchemeUtils accepts the scheme. Every failure is reported as
    * IllegalStateException, even when the cause is a missing argument.
    */
   private static void validate(URI endPoint, VmodlVersion version, CompiledHttpConfiguration config) {
      if (!config.isActive()) {
         throw new IllegalStateException("The specified http configuration is already shutdown.");
      }
      if (version == null) {
         throw new IllegalStateException("Client version not specified");
      }
      if (endPoint == null) {
         throw new IllegalStateException("Client endpoint not specified");
      }
      if (!HttpSchemeUtils.checkSchema(endPoint)) {
         throw new IllegalStateException("Unknown scheme "+ endPoint.getScheme());
      }
   }
}
