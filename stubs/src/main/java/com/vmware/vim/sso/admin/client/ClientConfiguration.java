// Stand-in for the sign-on server's admin client API: client configuration (login data).
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * What an admin client logs in with; no authentication data means an anonymous client.
 */
public final class ClientConfiguration {

    private final AuthenticationData _authData;

    public ClientConfiguration() {
        this(null);
    }

    public ClientConfiguration(AuthenticationData authData) {
        _authData = authData;
    }

    public AuthenticationData getAuthData() {
        return _authData;
    }

    /**
     * A token, and for holder-of-key tokens the private key that proves it.
     */
    public static final class AuthenticationData {

        private final SamlToken _authToken;
        private final PrivateKey _hokKey;

        public AuthenticationData(SamlToken authToken) {
            this(authToken, null);
        }

        public AuthenticationData(SamlToken authToken, PrivateKey hokKey) {
            if (authToken == null) {
                throw new IllegalArgumentException("Authentication token is required");
            }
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
