package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.configuration.VcoConfiguration;
import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.configuration.postinstaller.InstallerProperties;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the server in the SSO server named by the installer settings and makes SSO its
 * authentication mode. The settings are {@link #STS_URL}, {@link #ADMIN_URL},
 * {@link #ADMIN_USER_NAME}, {@link #ADMIN_GROUP_NAME} and {@link #ADMIN_GROUP_DOMAIN}; the
 * password is the SSO administrator password given on the command line. Without SSO URLs the
 * step has nothing to do.
 */
public class SSOConfigurator implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(SSOConfigurator.class);

    public static final String STS_URL = "SSO_STS_Url";
    public static final String ADMIN_URL = "SSO_Admin_Url";
    public static final String ADMIN_USER_NAME = "SSO_Admin_User_Name";
    public static final String ADMIN_GROUP_NAME = "SSO_Admin_Group_Name";
    public static final String ADMIN_GROUP_DOMAIN = "SSO_Admin_Group_Domain";

    @Override
    public boolean configure(I_Properties prop) {
        String stsUrl = prop.getProperty(STS_URL);
        String adminUrl = prop.getProperty(ADMIN_URL);
        // Both URLs must be non-blank; with either missing the step succeeds without touching SSO,
        // so installs without SSO still pass.
        if (isBlank(stsUrl) || isBlank(adminUrl)) {
            log.info("No SSO server given, SSO is not configured");
            return true;
        }
        // Null means no SSO service bean is available in this runtime, which fails the step.
        ISsoAdminService ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);
        if (ssoAdminService == null) {
            log.error("SSO support is not available");
            return false;
        }
        String adminUser = prop.getProperty(ADMIN_USER_NAME);
        try {
            // The client is created before anything is written, so a failure here leaves the SSO
            // file and the authentication mode unchanged.
            ssoAdminService.createSSOAdminClient(stsUrl, adminUrl, adminUser,
                    prop.getProperty(InstallerProperties.SSO_ADMIN_PASSWORD));

            Properties sso = new Properties();
            sso.setProperty("com.vmware.o11n.sso.admin.url", adminUrl);
            sso.setProperty("com.vmware.o11n.sso.sts.url", stsUrl);
            sso.setProperty("com.vmware.o11n.sso.install.state", "approved");
            sso.setProperty("com.vmware.o11n.sso.install.advanced", "true");
            // Optional settings are written only when present; Properties rejects a null value.
            setIfPresent(sso, "com.vmware.o11n.sso.admin.user.name", adminUser);
            setIfPresent(sso, "com.vmware.o11n.sso.admin.group.name", prop.getProperty(ADMIN_GROUP_NAME));
            setIfPresent(sso, "com.vmware.o11n.sso.admin.group.domain", prop.getProperty(ADMIN_GROUP_DOMAIN));
            File file = new File(VSOPathConstants.getSSOPropertyFileName());
            OutputStream out = new FileOutputStream(file);
            try {
                // Replaces the whole SSO property file with these entries.
                sso.store(out, "SSO Properties");
            } finally {
                out.close();
            }

            // The authentication mode is switched only after the SSO file is written, so a failed
            // write keeps the previous mode.
            VcoConfiguration vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
            vco.setAuthenticationProvider("sso");
            vco.store();
            return true;
        } catch (IOException e) {
            log.error("Unable to save the SSO settings: " + e.getMessage(), e);
        } catch (Exception e) {
            log.error("Unable to register the server in SSO: " + e.getMessage(), e);
        }
        return false;
    }

    private static void setIfPresent(Properties properties, String key, String value) {
        // Only null is skipped; an empty string is still written.
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    private static boolean isBlank(String value) {
        // A value of only whitespace counts as blank.
        return value == null || value.trim().length() == 0;
    }
}
