/*
 * Base X509 trust manager for TLS clients. Subclasses decide for each certificate whether it is
 * trusted, and this class accepts a server chain if some certificate is trusted and each
 * certificate before it verifies against the next one's public key. Client authentication is
 * always refused. A system property read once at class load chooses between strict and allow-all
 * hostname verification, and getSSLContext builds a TLS context that uses this instance as its
 * only trust manager.
 */
package com.vmware.vcac.platform.security;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CafeAbstractTrustManager implements X509TrustManager {
   private static final Logger logger = LoggerFactory.getLogger(CafeAbstractTrustManager.class);
   private static final String SSL_REGISTERED_CERTIFICATES_HOST_CHECK_MANDATORY =
            "ssl.registered.certificate.host.verification.mandatory";
   /**
    * Read once when the class loads; a missing property or any value other than "true" gives
    * false, so later changes to the property have no effect.
    */
   private static final boolean sslCertificateHostVerificationMandatory =
            Boolean.parseBoolean(System.getProperty(SSL_REGISTERED_CERTIFICATES_HOST_CHECK_MANDATORY));

   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      throw new CertificateException("Client authentication is not supported.");
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      if (chain == null || chain.length == 0) {
         throw new CertificateException("No certificates in chain.");
      }

      // the chain is trusted as soon as one of its certificates is trusted and every certificate before it is signed by its successor
      for (int i = 0; i < chain.length; i++) {
         // Example: for chain [leaf, intermediate, root] with only the intermediate trusted, i=1
         // succeeds if the leaf verifies against the intermediate's key; the root is never
         // checked.
         if (isCertificateTrusted(chain[i], authType) && isSignedUpTo(chain, i)) {
            return;
         }
      }
      logger.warn("Untrusted certificate chain:");
      for (X509Certificate cert : chain) {
         logger.warn("Untrusted certificate with serial number: [{}] and thumbprint: [{}]", cert.getSerialNumber(),
                  CertificateUtil.computeCertificateThumbprint(cert));
      }

      throw new CertificateException("Untrusted certificate chain.");
   }

   /**
    * Verifies chain[0..index-1], each against its successor's key; for index 0 the loop is empty
    * and returns true, so a trusted first certificate alone is enough.
    */
   private static boolean isSignedUpTo(X509Certificate[] chain, int index) {
      try {
         for (int i = 0; i < index; i++) {
            chain[i].verify(chain[i + 1].getPublicKey());
         }
         return true;
      } catch (GeneralSecurityException e) {
         return false;
      }
   }

   protected abstract boolean isCertificateTrusted(X509Certificate cert, String authType) throws CertificateException;

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[] {};
   }

   /**
    * @return the sslcertificateHostVerificationMandatory
    */
   protected static boolean isSslcertificateHostVerificationMandatory() {
      return sslCertificateHostVerificationMandatory;
   }

   public X509HostnameVerifier getHostnameVerifier() {
      if (isSslcertificateHostVerificationMandatory()) {
         return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
      }
      return SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
   }

   public SSLContext getSSLContext() {
      try {
         SSLContext sslContext = SSLContext.getInstance("TLS");
         // Null key managers mean no client certificate is offered, matching the refusal in
         // checkClientTrusted.
         sslContext.init(null, new TrustManager[] { this }, new SecureRandom());
         return sslContext;
      } catch (KeyManagementException | NoSuchAlgorithmException e) {
         throw new IllegalStateException("Failed to initialize SSL context", e);
      }
   }
}
