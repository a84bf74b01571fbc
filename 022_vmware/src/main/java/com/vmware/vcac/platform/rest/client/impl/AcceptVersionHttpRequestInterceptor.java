/*
 * Rewrites the Accept header of each outgoing RestTemplate request so that it carries a version
 * parameter. Before a request, a caller can set a version, or ask for none, through the static
 * setters on the same thread. intercept reads that per-thread value and, when one was present,
 * clears it after execution, so the override applies to that single request only. Without a
 * per-thread value the fixed CURRENT_VERSION suffix is used.
 */
package com.vmware.vcac.platform.rest.client.impl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * RestTemplate request interceptor that appends a version parameter to the Accept header.
 * The version is the current one unless a per-thread version (or no version) was set
 * for the next request.
 */
public class AcceptVersionHttpRequestInterceptor implements ClientHttpRequestInterceptor {
   private static final Logger logger = LoggerFactory.getLogger(AcceptVersionHttpRequestInterceptor.class);
   private static final String VERSION_ADD_ON = ";version=";
   private static final String CURRENT_VERSION = VERSION_ADD_ON + "6.1";
   /**
    * Sentinel stored in the thread-local to mean "send no version"; a version string equal to this
    * text would be treated the same way.
    */
   private static final String NO_VERSION = "NO_VERSION";
   public static final AcceptVersionHttpRequestInterceptor INSTANCE = new AcceptVersionHttpRequestInterceptor();
   private static final ThreadLocal<String> versionHeaderThreadLocal = new ThreadLocal<String>();

   protected AcceptVersionHttpRequestInterceptor() {
   }

   @Override
   public ClientHttpResponse intercept(HttpRequest request, byte[] body,
                                       ClientHttpRequestExecution execution) throws IOException {
      // Runs before execute so the rewritten header is what gets sent; the flag records whether a
      // per-thread value was consumed.
      boolean threadLocalVersion = addVersionToAcceptHeaders(request);
      try {
         return execution.execute(request, body);
      } finally {
         // Cleared in finally so the override is dropped even when execute throws, and is not
         // carried into the thread's next request.
         if (threadLocalVersion) {
            cleanup();
         }
      }
   }

   private boolean addVersionToAcceptHeaders(HttpRequest request) {
      List<MediaType> mediaTypes = request.getHeaders().getAccept();
      if ((mediaTypes == null) || (mediaTypes.isEmpty())) {
         logger.debug("No Accept header in the request.");
         mediaTypes = Arrays.asList(MediaType.ALL);
      }

      String version = versionHeaderThreadLocal.get();
      boolean threadLocalVersion = false;
      // A per-thread value wins over the default: the NO_VERSION marker yields an empty suffix,
      // and any other value becomes ";version=" plus it, e.g. "7" gives ";version=7".
      if (version != null) {
         if (NO_VERSION.equals(version)) {
            version = "";
         } else {
            version = VERSION_ADD_ON + version;
         }
         threadLocalVersion = true;
      } else {
         version = CURRENT_VERSION;
      }

      // The suffix goes after the whole joined list, so it binds only to the last media type:
      // Accept [application/json, application/xml] with no override gives "application/json,
      // application/xml" followed by CURRENT_VERSION.
      String mediaTypesValue = MediaType.toString(mediaTypes) + version;
      request.getHeaders().set("Accept", mediaTypesValue);
      return threadLocalVersion;
   }

   /**
    * Affects only the next request intercepted on this thread; passing null removes any pending
    * override.
    */
   public static void setCurrentRequestVersion(String version) {
      versionHeaderThreadLocal.set(version);
   }

   public static void setNotRequestVersion() {
      versionHeaderThreadLocal.set(NO_VERSION);
   }

   private void cleanup() {
      try {
         versionHeaderThreadLocal.set(null);
      } catch (Exception e) {
         logger.warn("System exception during thread local cleanup", e);
      }
   }
}
