/*
 * An HTTP-specific client configuration that carries, on top of the general client settings, an
 * HTTP configuration and the compiler that turns it into its compiled form.
 */
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.ClientConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationCompiler;

public interface HttpClientConfiguration
   extends ClientConfiguration {

   void setHttpConfiguration(HttpConfiguration configuration);

   HttpConfiguration getHttpConfiguration();

   void setHttpConfigurationCompiler(HttpConfigurationCompiler configurationCompiler);

   HttpConfigurationCompiler getHttpConfigurationCompiler();

   public static class Factory {

      /**
       * Each call returns a new HttpClientConfigurationImpl, which starts with a default HTTP
       * configuration and a default compiler.
       */
      public static HttpClientConfiguration newInstance() {
         return new HttpClientConfigurationImpl();
      }
   }
}
