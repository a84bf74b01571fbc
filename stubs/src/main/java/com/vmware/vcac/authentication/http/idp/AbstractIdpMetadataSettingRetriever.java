// Stand-in for the automation platform's IdP configuration lookup base: asks the SSO server (in-process stand-in) at a URI.
package com.vmware.vcac.authentication.http.idp;

import java.net.URI;
import java.security.cert.X509Certificate;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.platform.rest.RestTemplateIpv6;
import com.vmware.vcac.platform.security.SecureClientHttpRequestFactory;
import com.vmware.vcac.platform.security.support.IdpUtils;

/**
 * Base of IdP configuration lookups; subclasses say which SSO server to ask.
 */
public abstract class AbstractIdpMetadataSettingRetriever implements IdpMetadataSettingRetriever {

    public AbstractIdpMetadataSettingRetriever() {
    }

    /**
     * The IdP configuration of the tenant at the SSO server of the URI, trusting the given certificate.
     */
    protected IDPConfiguration doGetIdPConfiguration(String tenant, URI ssoUri, X509Certificate sslCertificate) {
        int port = ssoUri.getPort() > 0 ? ssoUri.getPort() : 443;
        return IdpUtils.getIdPConfiguration(ssoUri.getHost() + ":" + port, tenant,
                new RestTemplateIpv6(new SecureClientHttpRequestFactory(sslCertificate)));
    }
}
