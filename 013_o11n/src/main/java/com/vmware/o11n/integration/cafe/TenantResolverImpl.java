/*
 * Resolves tenants in two ways: tokens go to the injected TenantExtractor, while usernames are
 * ignored and always map to the fixed tenant vsphere.local.
 */
package com.vmware.o11n.integration.cafe;

import com.vmware.o11n.security.services.TenantResolver;

import org.springframework.beans.factory.annotation.Autowired;

public class TenantResolverImpl implements TenantResolver {

    @Autowired
    private TenantExtractor tenantExtractor;
    
    public String resolveTenantFromToken(final String unsignedToken) {
        return tenantExtractor.resolveTenant(unsignedToken);
    }

    public String resolveTenantFromUsername(final String username) {
        return "vsphere.local";
    }

}
