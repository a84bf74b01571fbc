// Stand-in for the automation platform's system (default) tenant contract.
package com.vmware.vcac.authentication.http.tenancy;

import com.vmware.vcac.authentication.context.Tenant;

/**
 * Gives the system tenant.
 */
public interface SystemDefaultTenantProvider {

    Tenant getSystemTenant();
}
