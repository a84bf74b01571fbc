/*
 * Remembers the first non-null thumbprint it is asked to verify, then reports MATCH only for that
 * value. onSuccess does nothing.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;

/**
 * Trust first thumbprint this client sees.
 */
public class AllowFirstThumbprintVerifier
   implements ThumbprintVerifier {

   private String _thumbprint = null;

   @Override
   public Result verify(String thumbprint) {
      // A null is never stored and always gives MISMATCH.
      if (thumbprint == null) {
         return Result.MISMATCH;
      }
      if (_thumbprint == null) {
         // The inner null test, made under the lock, keeps a second concurrent caller from
         // replacing a value that was already stored.
         synchronized (this) {
            if (_thumbprint == null) {
               _thumbprint = thumbprint;
            }
         }
      }
      // This is a case-sensitive string comparison. For example, once "A" is stored, verify("A")
      // gives MATCH and verify("B") gives MISMATCH.
      return thumbprint.equals(_thumbprint) ? Result.MATCH : Result.MISMATCH;
   }

   @Override
   public void onSuccess(X509Certificate chain[], String thumbprint, Result verifyResult, boolean trustedChain,
         boolean verifiedAssertion) {

   }
}
