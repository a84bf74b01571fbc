/*
 * Adapts the platform certificate-store interface onto the shared JSSE CA certificate cache. Every
 * operation forwards the alias unchanged to the cache singleton, which it fetches again on each
 * call. The store itself holds no state.
 */
package com.vmware.o11n.integration.cafe.initialization;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.vcac.platform.security.ICertificateStore;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A new instance per use is fine, because all state lives in the JSSECACertsCache singleton.
 */
public class JSSECACertificateStore implements ICertificateStore{

   @Override
   public void deleteCertificate(String alias) {
      JSSECACertsCache.getInstance().removeCertificateFromKeyStore(alias);
   }

   @Override
   public X509Certificate getCertificate(String alias) {
      return JSSECACertsCache.getInstance().getCertificate(alias);
   }

   @Override
   public List<X509Certificate> getCertificateChain(String alias) {
      return JSSECACertsCache.getInstance().getCertificateChain(alias);
   }

   @Override
   public PrivateKey getPrivateKey(String alias) {
      return JSSECACertsCache.getInstance().getPrivateKey(alias);
   }

   @Override
   public void importCertificate(String alias, X509Certificate cert) {
      // The cache takes the certificate first and the alias second, the reverse of this
      // interface's order.
      JSSECACertsCache.getInstance().addCertificateToKeyStore(cert, alias);
   }

   @Override
   public void importCertificate(String alias, X509Certificate cert, PrivateKey privateKey) {
      // Add the certificate for that key in the local store
      JSSECACertsCache.getInstance().addCertificateToKeyStore(cert, privateKey, alias);
   }
}
