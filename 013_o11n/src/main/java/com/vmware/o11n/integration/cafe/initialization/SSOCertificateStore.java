/*
 * Adapts the platform certificate-store interface onto the SSO keystore cache singleton. Before
 * each operation, the alias is renamed when it equals the solution user name given at
 * construction. The platform can therefore ask by solution-user name while the keystore holds the
 * entry under one fixed alias.
 */
package com.vmware.o11n.integration.cafe.initialization;

import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.vcac.platform.security.ICertificateStore;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

public class SSOCertificateStore implements ICertificateStore {
   /**
    * Compared against each incoming alias; when it is null, no alias ever matches, so none is
    * renamed.
    */
   private String solutionUser;

   public SSOCertificateStore(String solutionUser) {
      // The returned instance is discarded; the call is made only so the singleton is created
      // before any certificate operation.
      SSOKeystoreCache.getInstance(); //ensure proper loading
      this.solutionUser = solutionUser;
   }

   @Override
   public void importCertificate(String alias, X509Certificate cert, PrivateKey privateKey) {
      alias = substituteAliasIfNeeded(alias, solutionUser);
      // Add the certificate for that key in the local store
      SSOKeystoreCache.getInstance().addCertificateToKeyStore(cert, privateKey, alias);
   }

   @Override
   public void importCertificate(String alias, X509Certificate cert) {
      alias = substituteAliasIfNeeded(alias, solutionUser);
      SSOKeystoreCache.getInstance().addCertificateToKeyStore(cert, alias);
   }

   @Override
   public PrivateKey getPrivateKey(String alias) {
      alias = substituteAliasIfNeeded(alias, solutionUser);
      return SSOKeystoreCache.getInstance().getPrivateKey(alias);
   }

   @Override
   public List<X509Certificate> getCertificateChain(String alias) {
      alias = substituteAliasIfNeeded(alias, solutionUser);
      return SSOKeystoreCache.getInstance().getCertificateChain(alias);
   }

   @Override
   public X509Certificate getCertificate(String alias) {
      alias = substituteAliasIfNeeded(alias, solutionUser);
      return SSOKeystoreCache.getInstance().getCertificate(alias);
   }

   @Override
   public void deleteCertificate(String alias) {
      alias = substituteAliasIfNeeded(alias, solutionUser);
      SSOKeystoreCache.getInstance().removeCertificateFromKeyStore(alias);
   }

   //TODO: implement a more generic way to have the alias mapping provided at construction time!
   private String substituteAliasIfNeeded(String alias, String solutionUser) {
      // For example, with solutionUser "us.palo alto.vmware inc.vmware.vcac", that exact alias
      // becomes "vcosso" and any other alias passes unchanged. A null alias throws
      // NullPointerException here.
      return alias.equals(solutionUser) ? "vcosso" : alias;
   }
}
