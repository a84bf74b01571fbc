// Stand-in for the automation platform's fixed system tenant.
package com.vmware.vcac.authentication.http.tenancy;

import com.vmware.vcac.authentication.context.Tenant;

/**
 * The system tenant named at construction.
 */
public class BasicSystemDefaultTenantProvider implements SystemDefaultTenantProvider {

    private final Tenant systemTenant;

    public BasicSystemDefaultTenantProvider(String systemTenantName) {
        this.systemTenant = new Tenant(systemTenantName);
    }

    @Override
    public Tenant getSystemTenant() {
        return systemTenant;
    }
}
