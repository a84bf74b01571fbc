// Stand-in for the sign-on server's SOAP binding service SsoAdminCertificateManager.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Keeps trusted certificates (base64 DER), found by fingerprint.
 */
@managed
@wsdlName("SsoAdminCertificateManager")
public interface CertificateManager extends ManagedObject {

    boolean addCertificate(String certificate);

    String[] getAllCertificates();

    String findCertificate(String fingerprint);

    boolean deleteCertificate(String fingerprint);
}
