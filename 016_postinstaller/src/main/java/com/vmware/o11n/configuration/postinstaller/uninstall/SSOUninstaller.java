package com.vmware.o11n.configuration.postinstaller.uninstall;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.util.SharedBootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the server's solution user from the SSO server when the server is uninstalled.
 */
public class SSOUninstaller implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(SSOUninstaller.class);

    @Override
    public boolean configure(I_Properties prop) {
        ISsoAdminService ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);
        if (ssoAdminService == null) {
            log.info("SSO support is not available, no solution user to remove");
            return true;
        }
        try {
            ssoAdminService.removeSolutionUser();
            return true;
        } catch (Exception e) {
            log.error("Unable to remove the SSO solution user: " + e.getMessage(), e);
            return false;
        }
    }
}
