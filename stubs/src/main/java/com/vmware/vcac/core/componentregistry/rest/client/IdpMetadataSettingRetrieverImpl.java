// Stand-in for the automation platform's IdP configuration lookup at the SSO server known to the component registry.
package com.vmware.vcac.core.componentregistry.rest.client;

import java.net.URI;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.authentication.http.idp.AbstractIdpMetadataSettingRetriever;
import com.vmware.vcac.authentication.sts.SamlTokenService;

/**
 * Asks the SSO endpoint of the component registry for a tenant's IdP configuration.
 */
public class IdpMetadataSettingRetrieverImpl extends AbstractIdpMetadataSettingRetriever {

    private final RestClientEndPointFactory endPointFactory;

    public IdpMetadataSettingRetrieverImpl(RestClientEndPointFactory endPointFactory) {
        this.endPointFactory = endPointFactory;
    }

    @Override
    public IDPConfiguration getIdPConfiguration(String tenant) {
        SamlTokenService.SsoEndpoint endpoint = endPointFactory.getSsoEndPointWhenAvailable();
        URI uri = URI.create("https://" + endpoint.getHost() + ":" + endpoint.getPort());
        return doGetIdPConfiguration(tenant, uri, endpoint.getSslCertificate());
    }
}
