package com.vmware.o11n.security.services;

/**
 * Finds the SSO tenant a token or a user name belongs to.
 */
public interface TenantResolver {

    String resolveTenantFromToken(String unsignedToken);

    String resolveTenantFromUsername(String username);
}
