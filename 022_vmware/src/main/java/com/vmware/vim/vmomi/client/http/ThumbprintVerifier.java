package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;
import com.vmware.vim.vmomi.client.http.impl.AllowFirstThumbprintVerifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

public interface ThumbprintVerifier {

   public enum Result {
      MATCH, MISMATCH, UNKNOWN,
   }

   /**
    * UNKNOWN is a separate outcome from MISMATCH.
    */
   Result verify(String thumbprint);

   /**
    * Callback invoked once the SSL connection is created, on which you can validate more hints from cert chain
    *
    * @param chain
    * @param thumbprint
    * @param verifyResult
    * @param trustedChain
    * @param verifiedAssertion
    */
   void onSuccess(X509Certificate[] chain, String thumbprint, Result verifyResult, boolean trustedChain,
         boolean verifiedAssertion)
            throws SSLException;

   /**
    * Each call returns a new verifier. Allow-first verifiers made by separate calls do not share
    * the thumbprint they remember.
    */
   public static class Factory {

      public static ThumbprintVerifier createAllowAllThumbprintVerifier() {
         return new AllowAllThumbprintVerifier();
      }

      public static ThumbprintVerifier createAllowFirstThumbprintVerifier() {
         return new AllowFirstThumbprintVerifier();
      }
   }
}
