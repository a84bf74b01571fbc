// Stand-in for the identity provider provisioning client configuration (login data).
package com.vmware.vim.idp.provision.client.vmomi;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * What a provisioning client logs in with.
 */
public final class ClientConfiguration {

    private final AuthenticationData _authData;

    public ClientConfiguration(AuthenticationData authData) {
        _authData = authData;
    }

    public AuthenticationData getAuthData() {
        return _authData;
    }

    /**
     * A holder-of-key token and the private key that proves it.
     */
    public static final class AuthenticationData {

        private final SamlToken _authToken;
        private final PrivateKey _hokKey;

        public AuthenticationData(SamlToken authToken, PrivateKey hokKey) {
            _authToken = authToken;
            _hokKey = hokKey;
        }

        public SamlToken getAuthToken() {
            return _authToken;
        }

        public PrivateKey getHokKey() {
            return _hokKey;
        }
    }
}
