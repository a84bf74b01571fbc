// Stand-in for the web single-sign-on client: the configuration of one identity provider (tenant).
package com.vmware.identity.websso.client;

import java.security.cert.X509Certificate;

/**
 * An identity provider: its alias (tenant), entity id and the certificate its tokens are signed with.
 */
public class IDPConfiguration {

    private final String _alias;
    private final String _entityId;
    private final X509Certificate _signingCertificate;

    public IDPConfiguration(String alias, String entityId, X509Certificate signingCertificate) {
        _alias = alias;
        _entityId = entityId;
        _signingCertificate = signingCertificate;
    }

    public String getAlias() {
        return _alias;
    }

    public String getEntityId() {
        return _entityId;
    }

    public X509Certificate getSigningCertificate() {
        return _signingCertificate;
    }
}
