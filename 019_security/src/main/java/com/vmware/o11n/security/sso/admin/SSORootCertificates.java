/*
 * Reads the trusted certificates from the SSO admin server's configurator and returns them as an
 * array, which SSORolesHelper passes into the configuration of the solution token service.
 */
package com.vmware.o11n.security.sso.admin;

import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.client.exception.SsoException;

import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.Set;

public class SSORootCertificates {

    public static X509Certificate[] getRootCertificates(AdminClientFactory adminClientFactory) throws SsoException, URISyntaxException, ServiceException {
        Set<X509Certificate> trustedCertificates = adminClientFactory.createAdminClient()
                .getServerConfigurator().getTrustedCertificates();
        // Sizing the array to the set lets toArray fill it directly; an empty set gives an empty
        // array, not null.
        X509Certificate[] x509Certificates = trustedCertificates.toArray(new X509Certificate[trustedCertificates.size()]);
        return x509Certificates;
    }
}
