/*
 * Wraps the remote CertificateManager stub behind the CertificateManagement interface. Each method
 * checks its argument locally, then runs one stub call inside a VmomiClientCommand executed with
 * executeEnsuringDomainErrorIs(NotAuthenticatedException.class). Certificates are converted
 * between X509Certificate and the stub's form by the conversion helpers.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.CertificateManager;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * AdminClientImpl shares one instance between its domain and identity source wrappers; the only
 * state held is the stub.
 */
final class CertificateManagementImpl implements CertificateManagement {
   private final CertificateManager _service;

   public CertificateManagementImpl(CertificateManager service) {
      // Checked only when Java assertions are enabled.
      assert service != null;
      this._service = service;
   }

   @Override
   public boolean addCertificate(final X509Certificate certificate)
            throws NotAuthenticatedException, NoPermissionException {

      // A null certificate is rejected here, before any conversion or remote call.
      ValidateUtil.validateNotNull(certificate, "Certificate");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand() throws NotAuthenticated {
            // The certificate is converted before the call, and the returned boolean comes
            // straight from the server.
            return _service.addCertificate(VmodlTypeConversions
                     .certificateToEvdatix(certificate));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * The returned set is converted from the EVDATIX form. Duplicates collapse according to
    * X509Certificate equality.
    */
   @Override
   public Set<X509Certificate> getAllCertificates()
            throws NotAuthenticatedException, NoPermissionException {

      return new VmomiClientCommand<Set<X509Certificate>>() {
         @Override
         public Set<X509Certificate> actionCommand() throws NotAuthenticated {
            return SdkEvdatixTypeConversions.certificateSetFromEvdatix(_service
                     .getAllCertificates());
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   @Override
   public X509Certificate findCertificate(final String fingerprint)
            throws NotAuthenticatedException, NoPermissionException {

      // The fingerprint is validated as not empty before the remote lookup is sent.
      ValidateUtil.validateNotEmpty(fingerprint, "Certificate fingerprint");

      return new VmomiClientCommand<X509Certificate>() {
         @Override
         public X509Certificate actionCommand() throws NotAuthenticated {
            // The server's result goes through VmodlTypeConversions.certificateFromEvdatix,
            // whereas getAllCertificates uses SdkEvdatixTypeConversions for the whole set.
            return VmodlTypeConversions.certificateFromEvdatix(_service
                     .findCertificate(fingerprint));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   @Override
   public boolean deleteCertificate(final String fingerprint)
            throws NotAuthenticatedException, NoPermissionException {

      // Same fingerprint check as findCertificate, made before the delete is sent.
      ValidateUtil.validateNotEmpty(fingerprint, "Certificate fingerprint");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand() throws NotAuthenticated {
            // The server's boolean is returned unchanged.
            return _service.deleteCertificate(fingerprint);
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }
}
