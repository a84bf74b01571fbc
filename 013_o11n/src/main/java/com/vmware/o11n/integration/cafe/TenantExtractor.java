/*
 * Forwards tenant resolution from a token string unchanged to the inherited SAML-based
 * identification strategy.
 */
package com.vmware.o11n.integration.cafe;

import com.vmware.vcac.authentication.http.tenancy.SamlTenantIdentificationStrategy;

public class TenantExtractor extends SamlTenantIdentificationStrategy {

    @Override
    public String resolveTenant(String token) {
        return super.resolveTenant(token);
    }
    
}
