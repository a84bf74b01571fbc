// Stand-in for the automation platform's SSO admin client factory contract.
package com.vmware.vcac.authentication.admin;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vim.sso.admin.client.AdminClient;

/**
 * Creates (and disposes of) SSO admin clients for a tenant.
 */
public interface SsoAdminClientFactory {

    AdminClient createSSOAdminClient(String adminSsoTenantName, String ssoAdmin, String ssoPassword);

    AdminClient createSSOAdminClient(String adminSsoTenantName, CertificateHandle adminCertificateHandle);

    AdminClient createSSOAdminClient(String adminSsoTenantName, X509Certificate adminCertificate, PrivateKey privateKey);

    void close(AdminClient adminClient);
}
