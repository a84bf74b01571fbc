// Stand-in for the identity provider provisioning client API: a service of a provisioned identity provider.
package com.vmware.vim.idp;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A service of an identity provider: its type and endpoints.
 */
public final class IdpService {

    private final URI _type;
    private final List<Endpoint> _endpoints;

    public IdpService(URI type, List<Endpoint> endpoints) {
        _type = type;
        _endpoints = Collections.unmodifiableList(endpoints);
    }

    public URI getType() {
        return _type;
    }

    public List<Endpoint> getEndpoints() {
        return _endpoints;
    }

    /**
     * An endpoint of a service and the TLS trust anchor of its server.
     */
    public static final class Endpoint {

        private final URI _url;
        private final String _sslTrustAnchor;

        public Endpoint(URI url, String sslTrustAnchor) {
            _url = url;
            _sslTrustAnchor = sslTrustAnchor;
        }

        public URI getUrl() {
            return _url;
        }

        public String getSslTrustAnchor() {
            return _sslTrustAnchor;
        }
    }
}
