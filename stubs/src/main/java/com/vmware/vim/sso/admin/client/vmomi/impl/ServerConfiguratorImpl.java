// Stand-in for the sign-on admin client's server configurator over the configuration service.
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

/**
 * Reads the trusted and issuer certificates from the configuration service.
 */
final class ServerConfiguratorImpl implements ServerConfigurator {

    private final ConfigurationManagementService _service;

    ServerConfiguratorImpl(ConfigurationManagementService service) {
        _service = service;
    }

    @Override
    public Set<X509Certificate> getTrustedCertificates() throws NotAuthenticatedException, SystemException {
        return Collections.unmodifiableSet(new VmomiClientCommand<Set<X509Certificate>>() {
            @Override
            public Set<X509Certificate> actionCommand() {
                return SdkEvdatixTypeConversions.certificateSetFromEvdatix(_service.getTrustedCertificates());
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class));
    }

    @Override
    public Set<X509Certificate> getIssuersCertificates() throws NotAuthenticatedException, SystemException {
        return Collections.unmodifiableSet(new VmomiClientCommand<Set<X509Certificate>>() {
            @Override
            public Set<X509Certificate> actionCommand() {
                return SdkEvdatixTypeConversions.certificateSetFromEvdatix(_service.getIssuersCertificates());
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class));
    }
}
