/*
 * Holds the settings for an HTTP client: timeouts, socket options, total and per-route connection
 * limits, proxy, compression, key and trust stores, keep-alive and TLS protocols. Once a compiled
 * configuration is attached through setCompiledConfiguration, the configuration is frozen. Every
 * setter except setEnabledProtocols then throws IllegalStateException through assertNotCompiled,
 * until resetCompiledConfiguration clears it. Per-route limits sit in a map keyed by host, port
 * and scheme; a route without an entry falls back to the default per-route limit. Key and trust
 * store paths, passwords, alias and type start from system properties, which are read when the
 * inner key store config object is created.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.KeyStoreConfig;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.KeyStore;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HttpConfigurationImpl implements HttpConfiguration {
   /**
    * Keep-alive value returned by getKeepAlivePeriod until setKeepAlivePeriod is called.
    */
   private static final long    DEFAULT_KEEP_ALIVE_PERIOD                  = 900000L;
   /**
    * System property names that KeyStoreConfigImpl reads once, in its field initializers, when the
    * configuration is constructed.
    */
   private static final String  KEY_ALIAS_PROP                             =
         "com.vmware.vim.vmomi.client.http.keyAlias";
   private static final String  KEY_PASSWORD_PROP                          =
         "com.vmware.vim.vmomi.client.http.keyPassword";
   private static final String  KEY_STORE_PROP                             =
         "com.vmware.vim.vmomi.client.http.keyStorePassword";
   private static final String  KEY_STORE_PATH_PROP                        =
         "com.vmware.vim.vmomi.client.http.keyStorePath";
   private static final String  KEY_STORE_TYPE_PROP                        =
         "com.vmware.vim.vmomi.client.http.keyStoreType";
   
   private static final String  TRUST_STORE_PASSWORD_PROP                  =
         "com.vmware.vim.vmomi.client.http.trustStorePassword";
   private static final String  TRUST_STORE_PATH_PROP                      =
         "com.vmware.vim.vmomi.client.http.trustStorePath";
   private final KeyStoreConfig _keyStoreConfig;
   private ThumbprintVerifier   _thumbprintVerifier;
   private KeyStore             _keyStore;
   private KeyStore             _trustStore;
   private CompressionSupport   _compressionSupport;
   private int                  _timeout;
   private boolean              _disableNagle;
   private boolean              _checkStaleConnection;
   private int                  _maxConnections;
   private String               _defaultProxyHost;
   private int                  _defaultProxyPort;
   private String               _defaultProxyScheme;
   private int                  _defaultMaxConnectionsPerRoute;
   /**
    * Keys come from routeKey, so a second setMaxConnectionsPerRoute for the same host, port and
    * scheme replaces the earlier entry.
    */
   private Map<String, RouteConfiguration> _routes                         =
                                                                                 new HashMap<String, RouteConfiguration>();
   /**
    * Non-null means the configuration is frozen; assertNotCompiled tests this field.
    */
   private CompiledHttpConfiguration _compiledConfig;
   private long                 _keepAlivePeriod = DEFAULT_KEEP_ALIVE_PERIOD;
   private String[] _enabledProtocols;
   
   /**
    * Sets defaults through the normal setters, which pass the assertion because nothing is
    * compiled yet: 20 connections in total and per route, a 1200000 ms (20 minute) timeout, Nagle
    * disabled, stale checking on and compression off.
    */
   public HttpConfigurationImpl() {
      setMaxConnections(20);
      setDefaultMaxConnectionsPerRoute(20);
      setTimeoutMs(1200000);
      setDisableNagle(true);
      setCheckStaleConnection(true);
      setCompressionSupport(CompressionSupport.DISABLE);
      _keyStoreConfig = new KeyStoreConfigImpl();
   }
   
   public synchronized void setTimeoutMs(int ms) {
      assertNotCompiled();
      _timeout = ms;
   }
   
   public int getTimeoutMs() {
      return _timeout;
   }
   
   public synchronized void setDisableNagle(boolean use) {
      assertNotCompiled();
      _disableNagle = use;
   }
   
   public boolean getDisableNagle() {
      return _disableNagle;
   }
   
   public synchronized void setCheckStaleConnection(boolean check) {
      assertNotCompiled();
      _checkStaleConnection = check;
   }
   
   public boolean getCheckStaleConnection() {
      return _checkStaleConnection;
   }
   
   public synchronized void setThumbprintVerifier(ThumbprintVerifier verifier) {
      assertNotCompiled();
      _thumbprintVerifier = verifier;
   }
   
   public ThumbprintVerifier getThumbprintVerifier() {
      return _thumbprintVerifier;
   }
   
   public synchronized void setTrustStore(KeyStore trustStore) {
      assertNotCompiled();
      _trustStore = trustStore;
   }
   
   public KeyStore getTrustStore() {
      return _trustStore;
   }
   
   public synchronized void setKeyStore(KeyStore keyStore) {
      assertNotCompiled();
      _keyStore = keyStore;
   }
   
   public KeyStore getKeyStore() {
      return _keyStore;
   }
   
   public KeyStoreConfig getKeyStoreConfig() {
      return _keyStoreConfig;
   }
   
   public synchronized void setMaxConnections(int max) {
      assertNotCompiled();
      _maxConnections = max;
   }
   
   public int getMaxConnections() {
      return _maxConnections;
   }
   
   /**
    * Returns the map's live values view, holding only routes set explicitly; the default per-route
    * limit is not included.
    */
   public Collection<RouteConfiguration> getRouteConfigurations() {
      return _routes.values();
   }
   
   /**
    * Joins the parts with "@"; for example ("host", 443, "https") gives "host@443@https". A null
    * hostname or scheme becomes the text "null".
    */
   private String routeKey(String hostname, int port, String scheme) {
      return hostname + "@" + port + "@" + scheme;
   }
   
   /**
    * Looks up the exact host, port and scheme; for example, with only "host@443@https" set,
    * ("host", 80, "http") returns the default per-route value.
    */
   public int getMaxConnectionsPerRoute(String hostname, int port, String scheme) {
      final String key = routeKey(hostname, port, scheme);
      if (_routes.containsKey(key)) {
         return _routes.get(key).getMaxConnections();
      }
      return _defaultMaxConnectionsPerRoute;
   }
   
   public synchronized void setMaxConnectionsPerRoute(final String hostname,
                                                      final int port,
                                                      final String scheme,
                                                      final int connections) {
      assertNotCompiled();
      // The anonymous RouteConfiguration captures the final parameters, so each entry reports the
      // values given when it was stored.
      _routes.put(routeKey(hostname, port, scheme), new RouteConfiguration() {
         public int getMaxConnections() {
            return connections;
         }
         
         public String getScheme() {
            return scheme;
         }
         
         public int getPort() {
            return port;
         }
         
         public String getHostName() {
            return hostname;
         }
      });
   }
   
   public synchronized void setDefaultMaxConnectionsPerRoute(int connections) {
      assertNotCompiled();
      _defaultMaxConnectionsPerRoute = connections;
   }
   
   public int getDefaultMaxConnectionsPerRoute() {
      return _defaultMaxConnectionsPerRoute;
   }
   
   /**
    * Stores the same limit under both "http" and "https". The check runs first, so a frozen
    * configuration throws before either entry is written. The nested synchronized calls re-enter
    * the same lock.
    */
   public synchronized void setMaxConnectionsPerRoute(String hostname, int port, int connections) {
      assertNotCompiled();
      setMaxConnectionsPerRoute(hostname, port, "http", connections);
      setMaxConnectionsPerRoute(hostname, port, "https", connections);
   }
   
   public CompressionSupport getCompressionSupport() {
      return _compressionSupport;
   }
   
   /**
    * Null is rejected, and the constructor sets DISABLE, so getCompressionSupport never returns
    * null.
    */
   public synchronized void setCompressionSupport(CompressionSupport compressionSupport) {
      assertNotCompiled();
      if (compressionSupport == null) {
         throw new IllegalArgumentException();
      }
      _compressionSupport = compressionSupport;
   }
   
   public String getDefaultProxyHost() {
      return _defaultProxyHost;
   }
   
   public int getDefaultProxyPort() {
      return _defaultProxyPort;
   }
   
   public String getDefaultProxyScheme() {
      return _defaultProxyScheme;
   }
   
   /**
    * Host, port and scheme are stored together with no validation; until this is called the host
    * and scheme are null and the port is 0.
    */
   public synchronized void setDefaultProxy(String host, int port, String scheme) {
      assertNotCompiled();
      _defaultProxyHost = host;
      _defaultProxyPort = port;
      _defaultProxyScheme = scheme;
   }
   
   public void shutdown() {
   }
   
   /**
    * An inner (non-static) class, so its setters can call the outer assertNotCompiled and are
    * frozen along with the outer configuration. Its synchronized methods lock this inner object,
    * not the outer one.
    */
   private class KeyStoreConfigImpl implements KeyStoreConfig {
      private String _keyAlias = System.getProperty(KEY_ALIAS_PROP);
      private transient String _keyPassword = System.getProperty(KEY_PASSWORD_PROP);
      private transient String _keyStorePassword = System.getProperty(KEY_STORE_PROP);
      private String _keyStorePath = System.getProperty(KEY_STORE_PATH_PROP);
      /**
       * Key store type defaults to "JKS" when its property is unset; the other fields are null
       * when their property is absent.
       */
      private String _keyStoreType = System.getProperty(KEY_STORE_TYPE_PROP, "JKS");
      private transient String _trustStorePassword =
            System.getProperty(TRUST_STORE_PASSWORD_PROP);
      private String _trustStorePath = System.getProperty(TRUST_STORE_PATH_PROP);
      
      public String getKeyAlias() {
         return _keyAlias;
      }
      
      public String getKeyStorePassword() {
         return _keyStorePassword;
      }
      
      public String getKeyStorePath() {
         return _keyStorePath;
      }
      
      public String getTrustStorePassword() {
         return _trustStorePassword;
      }
      
      public String getTrustStorePath() {
         return _trustStorePath;
      }
      
      public String getKeyStoreType() {
         return _keyStoreType;
      }

      public String getKeyPassword() {
         return _keyPassword;
      }

      public synchronized void setKeyAlias(String keyAlias) {
         assertNotCompiled();
         _keyAlias = keyAlias;
      }

      public synchronized void setKeyPassword(String keyPassword) {
         assertNotCompiled();
         _keyPassword = keyPassword;
      }

      public synchronized void setKeyStorePassword(String keyStorePassword) {
         assertNotCompiled();
         _keyStorePassword = keyStorePassword;
      }

      public synchronized void setKeyStorePath(String keyStorePath) {
         assertNotCompiled();
         _keyStorePath = keyStorePath;
      }

      public synchronized void setKeyStoreType(String keyStoreType) {
         assertNotCompiled();
         _keyStoreType = keyStoreType;
      }

      public synchronized void setTrustStorePath(String trustStorePath) {
         assertNotCompiled();
         _trustStorePath = trustStorePath;
      }

      public synchronized void setTrustStorePassword(String trustStorePassword) {
         assertNotCompiled();
         _trustStorePassword = trustStorePassword;
      }
   }
   
   /**
    * Clears the frozen state, so the setters work again and setCompiledConfiguration may be called
    * once more.
    */
   void resetCompiledConfiguration() {
      _compiledConfig = null;
   }
   
   /**
    * Because of the assertion, attaching a second compiled configuration without
    * resetCompiledConfiguration first throws IllegalStateException.
    */
   synchronized void setCompiledConfiguration(CompiledHttpConfiguration config) {
      assertNotCompiled();
      _compiledConfig = config;
   }
   
   CompiledHttpConfiguration getCompiledConfiguration() {
      return _compiledConfig;
   }
   
   private void assertNotCompiled() {
      if (_compiledConfig != null) {
         throw new IllegalStateException("Configuration is already compiled and can not be modified.");
      }
   }

   public synchronized void setKeepAlivePeriod(long period) {
      assertNotCompiled();
      _keepAlivePeriod = period;
   }

   public long getKeepAlivePeriod() {
      return _keepAlivePeriod;
   }

   /**
    * Stores the array reference as given, with no compiled check and no lock.
    */
   public void setEnabledProtocols(String[] enabledProtocols) {
      _enabledProtocols = enabledProtocols;
   }

   public String[] getEnabledProtocols() {
      return _enabledProtocols;
   }
}
