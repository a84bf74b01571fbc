package com.vmware.vim.common.ssl;

import com.vmware.vim.common.InstanceConfig;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Initializes protocol factory for SSL when Protocol is v3.x of httpclient
 * NOTE: This class must be compiled against the version you want to deploy (e.g. httpclient 3.x
 * and potentially later) to avoid incompatibility errors.
 */
public class SSLInstance3x {
   /**
    * Initialize the SSL instance for use with java.net.* or apache.commons.httpclient 3.x
    * @param instanceConfig configuration for the current instance
    * @throws IOException if SSL protocols cannot be loaded
    */
   public static void initSSL(InstanceConfig instanceConfig) throws IOException {
      // Config for https connection
      AuthSSLProtocolSocketFactory socketFactory =
              new AuthSSLProtocolSocketFactory(
                      instanceConfig.getKeyStore(),
                      instanceConfig.getKeyStorePassword(),
                      instanceConfig.getKeyStore(),
                      null,
                      null);

      // Registering under "https" replaces any earlier httpclient 3.x handler for that scheme for
      // the whole JVM, and port 443 is the default when a URL gives none.
      Protocol vimHttps = new Protocol("https", socketFactory, 443);
      Protocol.registerProtocol("https", vimHttps);
      // This also changes the JVM-wide default for java.net HttpsURLConnection, not just
      // httpclient.
      socketFactory.setAsDefaultHttpsURLFactory();
      // The verifier wraps whatever default was in place, so calling initSSL twice nests one
      // wrapper inside another.
      AuthHostnameVerifier verifier =
              new AuthHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
      HttpsURLConnection.setDefaultHostnameVerifier(verifier);
   }
}
