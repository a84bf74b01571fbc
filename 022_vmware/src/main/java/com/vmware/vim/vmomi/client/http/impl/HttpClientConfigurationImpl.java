/*
 * A general client configuration extended with an HTTP configuration and its compiler. Both start
 * with defaults, and both setters reject null, so neither getter can return null.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.impl.ClientConfigurationImpl;

public class HttpClientConfigurationImpl extends ClientConfigurationImpl implements HttpClientConfiguration {

   private HttpConfigurationCompiler _httpConfigurationCompiler = new HttpConfigurationCompiler();

   /**
    * The default instance comes from HttpConfiguration.Factory. That is an HttpConfigurationImpl,
    * which ClientFactory and HttpClient later cast to.
    */
   private HttpConfiguration        _httpConfiguration          = HttpConfiguration.Factory.newInstance();

   @Override
   public void setHttpConfiguration(HttpConfiguration configuration) {
      // Rejecting null here keeps ClientFactory from failing with a NullPointerException later,
      // when it compiles the configuration.
      if (configuration == null) {
         throw new IllegalArgumentException("HttpConfiguration is required");
      }
      _httpConfiguration = configuration;
   }

   @Override
   public HttpConfiguration getHttpConfiguration() {
      return _httpConfiguration;
   }

   @Override
   public void setHttpConfigurationCompiler(HttpConfigurationCompiler configurationCompiler) {
      if (configurationCompiler == null) {
         throw new IllegalArgumentException("HttpConfigurationCompiler is required");
      }
      _httpConfigurationCompiler = configurationCompiler;
   }

   @Override
   public HttpConfigurationCompiler getHttpConfigurationCompiler() {
      return _httpConfigurationCompiler;
   }
}
