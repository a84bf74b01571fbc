// Stand-in for the automation platform's SSO request authentication with one fixed holder-of-key token.
package com.vmware.vcac.authentication.sso.client;

import java.security.PrivateKey;

import com.vmware.vim.sso.client.SamlToken;

/**
 * Authenticates with the given holder-of-key token and, optionally, a delegate token.
 */
public class SsoAuthentication extends BaseSsoAuthentication {

    private final SamlToken hokToken;
    private final SamlToken delegateToken;

    public SsoAuthentication(SamlToken hokToken, PrivateKey tokenOwnerKey) {
        this(hokToken, null, tokenOwnerKey);
    }

    public SsoAuthentication(SamlToken hokToken, SamlToken delegateToken, PrivateKey tokenOwnerKey) {
        super(tokenOwnerKey);
        this.hokToken = hokToken;
        this.delegateToken = delegateToken;
    }

    @Override
    public SamlToken getHoKToken() {
        return hokToken;
    }

    @Override
    public SamlToken getDelegateToken() {
        return delegateToken;
    }
}
