// Stand-in for the automation platform's tenancy context of the current request.
package com.vmware.vcac.authentication.http.tenancy;

import com.vmware.vcac.authentication.context.Tenant;

/**
 * The tenant a request runs in.
 */
public class TenancyContext {

    private final Tenant tenant;

    public TenancyContext(Tenant tenant) {
        this.tenant = tenant;
    }

    public Tenant getTenant() {
        return tenant;
    }
}
