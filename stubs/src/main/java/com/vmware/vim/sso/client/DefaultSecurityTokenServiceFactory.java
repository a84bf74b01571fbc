// Stand-in for the sign-on token client factory; the clients it makes are answered by the in-process
// sign-on stand-in (com.vmware.vim.sso.standin), whose address is a system property setting.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.standin.StandInSecurityTokenService;

/**
 * Creates token service clients.
 */
public final class DefaultSecurityTokenServiceFactory {

    private DefaultSecurityTokenServiceFactory() {
    }

    public static SecurityTokenService getSecurityTokenService(SecurityTokenServiceConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Token service configuration is required");
        }
        return new StandInSecurityTokenService(config);
    }
}
