// Stand-in for the automation platform's holder of a SAML token together with its tenant.
package com.vmware.vcac.platform.security.scope;

import com.vmware.vcac.authentication.context.Tenant;
import com.vmware.vim.sso.client.SamlToken;

/**
 * A SAML token and the tenant it was issued in.
 */
public class SamlTokenHolder {

    private final Tenant tenant;
    private final SamlToken samlToken;

    public SamlTokenHolder(Tenant tenant, SamlToken samlToken) {
        this.tenant = tenant;
        this.samlToken = samlToken;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public SamlToken getSamlToken() {
        return samlToken;
    }
}
