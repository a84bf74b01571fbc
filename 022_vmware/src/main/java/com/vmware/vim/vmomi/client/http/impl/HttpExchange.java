/*
 * Sends one SOAP request as an HTTP POST and records the outcome on a Response, run as a Runnable.
 * run calls the optional interceptor's beginInvocation, then builds the POST with a fully buffered
 * body that is gzip-compressed when compression is on. It executes the POST with a context that
 * carries the SSL client token for secure endpoints, unwraps a gzip reply, and passes the status
 * and body stream to the response. On secure endpoints, a user token found in the context after
 * execution is saved into the compiled configuration if none was there, so later exchanges send
 * it. Failures go to the response instead of being thrown; the only exception is a
 * ClientHaltException from beginInvocation.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.common.Exchange;
import com.vmware.vim.vmomi.client.common.Request;
import com.vmware.vim.vmomi.client.common.Response;
import com.vmware.vim.vmomi.client.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.client.exception.ClientHaltException;
import com.vmware.vim.vmomi.client.ext.InvocationInterceptor;
import com.vmware.vim.vmomi.core.exception.MarshallException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.Principal;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpExchange implements Exchange, Runnable {
   private static final Log LOG = LogFactory.getLog(HttpExchange.class);
   private static final Header CONTENT_TYPE = new BasicHeader("Content-Type", "text/xml; charset=utf-8");
   private static final Header ACCEPT_ENCODING = new BasicHeader("Accept-Encoding", "gzip");
   private static final Header CONTENT_ENCODING = new BasicHeader("Content-Encoding", "gzip");
   /**
    * Fills namespace then version id; for example namespace "ns" and version "1" give "urn:ns/1".
    */
   private static final String REQUEST_VERSION_ID_TEMPLATE = "urn:%1$s/%2$s";
   private final Request _request;
   private final Response _response;
   private final URI _endpoint;
   private final HttpClient _client;
   private final boolean _enableCompression;
   private InvocationInterceptor _invocationInterceptor;
   /**
    * Read only for its compiled configuration, which must be non-null when the endpoint is secure.
    */
   private HttpConfigurationImpl _config;
   
   public HttpExchange(Request request, Response response, HttpClient client, URI endpoint, boolean enableCompression,
                       InvocationInterceptor invocationInterceptor, HttpConfigurationImpl config) {
      _request = request;
      _response = response;
      _endpoint = endpoint;
      _client = client;
      _enableCompression = enableCompression;
      _invocationInterceptor = invocationInterceptor;
      _config = config;
   }
   
   public Request getRequest() {
      return _request;
   }
   
   public Response getResponse() {
      return _response;
   }
   
   public void run() {
      InputStream responseBody = null;
      boolean success = true;
      // The cast to ResponseImpl sits inside the try, so a ClassCastException is logged and
      // swallowed like any other interceptor failure.
      if (_invocationInterceptor != null) {
         try {
            _invocationInterceptor.beginInvocation(((ResponseImpl) _response).getInvocationContext());
         } catch (Exception e) {
            if (LOG.isDebugEnabled()) {
               if (LOG.isDebugEnabled()) {
                  LOG.debug("Exception on InvocationInterceptor.beginInvocation(...)", e);
               }
            }
            
            // Only a halt stops the exchange; other interceptor failures are logged at debug level
            // and the request still goes out.
            if (e instanceof ClientHaltException) {
               throw (ClientHaltException) e;
            }
         }
      }
      try {
         final HttpPost request = prepareRequest();
         final HttpContext localContext = prepareLocalContext();
         final HttpResponse response = _client.execute(request, localContext);

         // Must run after execute, because a user token produced while the connection is set up
         // only appears in the context then.
         parseLocalContext(localContext);

         responseBody = response.getEntity().getContent();
         
         // Handle response stream depending on its Content-Encoding header.         
         final Header contentEncoding = response.getFirstHeader("Content-Encoding");
         // Matches the exact lowercase value "gzip"; any other encoding passes the stream through
         // unchanged.
         if (contentEncoding != null && "gzip".equals(contentEncoding.getValue())) {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Received HTTP response with gzip content encoding.");
            }
            responseBody = new GZIPInputStream(responseBody);
         }
         
         // The finally block closes this stream, so setResponse must read the body before it
         // returns.
         _response.setResponse(Response.Status.getStatus(response.getStatusLine().getStatusCode()),
                                                responseBody);
      } catch (final Exception e) {
         success = false;
         _response.setError(e);
      } catch (final Throwable e) {
         success = false;
         _response.setError(new RuntimeException(e));
      } finally {
         if (responseBody != null) {
            try {
               responseBody.close();
            } catch (IOException e) {}
         }
         // success is false when the request or response handling failed. Exceptions from
         // completeInvocation are only logged, so they cannot replace the recorded result.
         if (_invocationInterceptor != null) {
            try {
               _invocationInterceptor.completeInvocation(((ResponseImpl) _response).getInvocationContext(), success);
            } catch (Exception e) {
               if (LOG.isDebugEnabled()) {
                  if (LOG.isDebugEnabled()) {
                     LOG.debug("Exception on InvocationInterceptor.completeInvocation(...)", e);
                  }
               }
            }
         }
      }
   }
   
   /**
    * The RequestEntity constructor marshals the body here, so a MarshallException or IOException
    * reaches run's catch before anything is sent.
    */
   private HttpPost prepareRequest() throws IOException, MarshallException {
      HttpPost httpPost = new HttpPost(_endpoint);
      httpPost.setHeader(CONTENT_TYPE);
      if (_enableCompression) {
         httpPost.setHeader(CONTENT_ENCODING);
         httpPost.setHeader(ACCEPT_ENCODING);
      }
      final String versionId = _request.getVersion().getVersionId();
      // The header is the empty string when the version id is null or empty.
      httpPost.setHeader("SOAPAction",
          ((versionId != null && versionId.length() > 0) ?
             String.format(REQUEST_VERSION_ID_TEMPLATE,
                            _request.getVersion().getNamespace(), versionId) : ""));
      HttpEntity requestEntity  = new RequestEntity();
      httpPost.setEntity(requestEntity);
      return httpPost;
   }

   /**
    * Returns null for non-secure endpoints, and parseLocalContext skips a null context.
    */
   private HttpContext prepareLocalContext() {
      if (!HttpSchemeUtils.isSecure(_endpoint)) {
         return null;
      }

      HttpContext localContext = new BasicHttpContext();
      if (_config.getCompiledConfiguration().getClientSSLToken() != null) {
         localContext.setAttribute(
               ClientContext.USER_TOKEN, _config.getCompiledConfiguration().getClientSSLToken());
      }

      return localContext;
   }

   /**
    * Keeps only the first token seen; a token already stored in the compiled configuration is
    * never replaced.
    */
   private void parseLocalContext(HttpContext localContext) {
      if (localContext == null || !HttpSchemeUtils.isSecure(_endpoint)) {
         return;
      }

      if (localContext.getAttribute(ClientContext.USER_TOKEN) != null) {
         if (_config.getCompiledConfiguration().getClientSSLToken() == null) {
            _config.getCompiledConfiguration().setClientSSLToken(
                  (Principal) localContext.getAttribute(ClientContext.USER_TOKEN));
         }
      }
   }
   
   /**
    * Buffers the whole body in memory, so getContentLength gives the exact byte count before
    * sending.
    */
   private class RequestEntity extends AbstractHttpEntity {
      private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
      
      public RequestEntity() throws IOException, MarshallException {
         OutputStream os;

         // Uses the same flag that made prepareRequest set the Content-Encoding header, so the
         // header and the body always agree.
         if (_enableCompression) {
            os = new GZIPOutputStream(_buffer);
         }
         else {
            os = _buffer;
         }

         _request.writeBody(os);
         // Closing finishes the gzip stream, writing the remaining data and trailer into the
         // buffer; without it the length and bytes would be incomplete.
         os.close();
      }
      
      public boolean isRepeatable() {
         return false;
      }

      public long getContentLength() {
         return _buffer.size();
      }

      /**
       * The body is delivered only through writeTo.
       */
      public InputStream getContent() {
         throw new UnsupportedOperationException();
      }

      public void writeTo(final OutputStream outstream) throws IOException {
         outstream.write(_buffer.toByteArray());
      }

      public boolean isStreaming() {
         return false;
      }
   }
}
