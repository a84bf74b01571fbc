package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;

import java.security.KeyStore;
import java.util.Collection;

public interface HttpConfiguration {

   /**
    * Each call returns a new, separate configuration object.
    */
   public static class Factory {

      public static HttpConfiguration newInstance() {
         return new HttpConfigurationImpl();
      }
   }

   public enum CompressionSupport {
      DISABLE, ENABLE, ASK_SERVER,
   }

   /**
    * HTTP connection timeout in milliseconds.
    *
    * @param timeoutMs
    */
   void setTimeoutMs(int timeoutMs);

   int getTimeoutMs();

   /**
    * Disable Nagle's algorithm, enable this option if you understand Nagle and are very sensitive to latency.
    *
    * @param disableNagle
    */
   void setDisableNagle(boolean disableNagle);

   boolean getDisableNagle();

   /**
    * When enabled connection is checked for staleness before use.
    *
    * @param checkStaleConnection
    */
   void setCheckStaleConnection(boolean checkStaleConnection);

   boolean getCheckStaleConnection();

   /**
    * SSL thumbprint verifier to be used. ThumbprintVerifier abstracts the trust established at application level.
    *
    * @param verifier
    */
   void setThumbprintVerifier(ThumbprintVerifier verifier);

   ThumbprintVerifier getThumbprintVerifier();

   /**
    * KeyStore holding the trusted certificates.
    *
    * @param truststore
    */
   void setTrustStore(KeyStore truststore);

   KeyStore getTrustStore();

   /**
    * Set the KeyStore where client private key & client certificate stored.
    *
    * @param keystore
    */
   void setKeyStore(KeyStore keystore);

   KeyStore getKeyStore();

   /**
    * There is no setter here, so key store settings are changed through the returned object.
    */
   KeyStoreConfig getKeyStoreConfig();

   /**
    * Maximum total number of connections across all endpoints in the pool
    *
    * @param maxConnections
    */
   void setMaxConnections(int maxConnections);

   int getMaxConnections();

   /**
    * Default maximum number of connections per route.
    *
    * @param maxConnections
    */
   void setDefaultMaxConnectionsPerRoute(int maxConnections);

   /**
    * The route is keyed by host, port and scheme. This limit applies to that route instead of the
    * default per-route limit.
    */
   void setMaxConnectionsPerRoute(String hostName, int port, String scheme, int maxConnections);

   /**
    * Overload without a scheme. The scheme it applies to is chosen by the implementation.
    */
   void setMaxConnectionsPerRoute(String hostName, int port, int maxConnections);

   int getMaxConnectionsPerRoute(String hostName, int port, String scheme);

   /**
    * One entry per route that has its own connection limit.
    */
   Collection<RouteConfiguration> getRouteConfigurations();

   /**
    * HTTP compression support - reduces bandwidth by compression.
    *
    * @param support
    */
   void setCompressionSupport(CompressionSupport support);

   CompressionSupport getCompressionSupport();

   /**
    * Proxy used for every route. It is read back through the three getters below.
    */
   void setDefaultProxy(String host, int port, String scheme);

   String getDefaultProxyHost();

   String getDefaultProxyScheme();

   int getDefaultProxyPort();

   int getDefaultMaxConnectionsPerRoute();

   void setKeepAlivePeriod(long keepAlivePeriod);

   long getKeepAlivePeriod();

   void setEnabledProtocols(String protocols[]);

   String[] getEnabledProtocols();

   /**
    * ClientFactory refuses to build clients from a configuration whose compiled form is no longer
    * active.
    */
   @Deprecated
   void shutdown();

   /**
    * Read-only view of one per-route connection limit.
    */
   interface RouteConfiguration {

      String getHostName();

      int getPort();

      String getScheme();

      int getMaxConnections();
   }
}
