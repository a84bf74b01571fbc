/*
 * Maps low-level exceptions from SSL, sockets, HTTP parsing, vmomi marshalling and task execution
 * onto the client's own exception types. The checks run in a fixed order and the first match wins.
 * Each new wrapper has its top stack frame, the translate frame, removed. Exceptions that match no
 * group are returned unchanged, so callers can always throw whatever translate returns.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.exception.TransportProtocolException;
import com.vmware.vim.vmomi.client.exception.VmomiProtocolException;
import com.vmware.vim.vmomi.core.exception.CertificateValidationException;
import com.vmware.vim.vmomi.core.exception.DuplicateLinkKeyException;
import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.exception.LinkNotFoundException;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.exception.MessageSignException;
import com.vmware.vim.vmomi.core.exception.UnexpectedTypeException;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class ClientExceptionTranslator {

   public static Exception translate(Exception e) {
      // This is an exact class match, not instanceof. A subclass of the core InternalException
      // skips this branch and goes through the instanceof checks below. The client exception wraps
      // the original's cause rather than the original, and copies its stack trace.
      if (e.getClass().equals(InternalException.class)) {
         com.vmware.vim.vmomi.client.exception.InternalException clientInternalException =
            new com.vmware.vim.vmomi.client.exception.InternalException(e.getCause());
         clientInternalException.setStackTrace(e.getStackTrace());
         return clientInternalException;
      }

      // Certificate validation failures are grouped with SSL errors. Because this branch comes
      // first, an SSLException is never reported as a ConnectionException.
      if ((e instanceof SSLException) || (e instanceof CertificateValidationException)) {
         return fixStackTrace(new SslException(e));
      } else if (e instanceof SocketException || e instanceof SocketTimeoutException
            || e instanceof ConnectionClosedException || e instanceof InterruptedIOException) {
         // SocketTimeoutException is a subclass of InterruptedIOException. Both are listed here,
         // so both end up as ConnectionException.
         return fixStackTrace(new ConnectionException(e));
      } else if (e instanceof MalformedChunkCodingException || e instanceof HttpException
            || e instanceof NoHttpResponseException || e instanceof ParseException
            || e instanceof ClientProtocolException) {
         return fixStackTrace(new TransportProtocolException(e));
      } else if (e instanceof MarshallException || e instanceof UnmarshallException
            || e instanceof UnexpectedTypeException || e instanceof LinkNotFoundException
            || e instanceof DuplicateLinkKeyException) {
         // The request/response does not follow the vmomi protocol
         return fixStackTrace(new VmomiProtocolException(e));
      } else if (e instanceof RejectedExecutionException || e instanceof MessageSignException) {
         // Unlike the exact-class branch at the top, this client InternalException wraps the
         // exception itself, not its cause.
         return fixStackTrace(new com.vmware.vim.vmomi.client.exception.InternalException(e));
      }
      // The same instance is returned, with its stack trace left unchanged.
      return e;
   }

   // Drops the top frame so the trace starts at the caller of translate.
   private static Exception fixStackTrace(Exception e) {
      StackTraceElement[] stackTrace = e.getStackTrace();
      // The new array is one shorter. For a four-frame trace, frames 1 to 3 move to positions 0 to
      // 2.
      StackTraceElement[] newStackTrace = new StackTraceElement[stackTrace.length-1];
      for (int i=1; i<stackTrace.length; ++i) {
         newStackTrace[i-1] = stackTrace[i];
      }
      e.setStackTrace(newStackTrace);
      return e;
   }
}
