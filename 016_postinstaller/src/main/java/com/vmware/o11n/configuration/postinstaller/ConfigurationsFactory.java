/*
 * Builds the configurator objects the post-installer runs and groups them into ordered lists for a
 * fresh install and for the compilation modes. Some configurators are constructed directly, and
 * others are looked up by bean name through ConfigurationBootstrap. The VC and vdb creators can
 * return null, so callers must skip null entries. Most creators ignore their properties argument;
 * only the VC and database creators and getFreshConfigurators read it. The order of each list is
 * the order in which PostInstallerMain runs the configurators, stopping at the first failure.
 */
package com.vmware.o11n.configuration.postinstaller;

import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;

import com.vmware.o11n.configuration.postinstaller.fresh.HSQLDBConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.JssecacertConfiguration;
import com.vmware.o11n.configuration.postinstaller.fresh.MasterCertificateConfiguration;
import com.vmware.o11n.configuration.postinstaller.fresh.NetworkConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.PluginsConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.PostgresqlConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.SSOConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.ServiceConfiguration;
import com.vmware.o11n.configuration.postinstaller.fresh.VC_Configurator;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationsFactory {

    public static I_Configurator createJssecacertConfigurator(I_Properties prop) {
        final I_Configurator jssecacertConfiguration = new JssecacertConfiguration();
        return jssecacertConfiguration;
    }

    /**
     * Ignores the properties and delegates to the private no-argument overload, which fetches the
     * licenseConfig bean.
     */
    public static I_Configurator createLicenseConfigurator(I_Properties prop) {
        return createLicenseConfigurator();
    }

    public static I_Configurator createMasterCertificateConfigurator(I_Properties prop) {
        final I_Configurator masterCertificateConfiguration = new MasterCertificateConfiguration();
        return masterCertificateConfiguration;
    }

    public static I_Configurator createNetworkConfigurator(I_Properties prop) {
        final I_Configurator networkConfiguration = new NetworkConfigurator();
        return networkConfiguration;
    }

    public static I_Configurator createPluginsConfigurator(I_Properties prop) {
        final I_Configurator pluginsConfiguration = new PluginsConfigurator();
        return pluginsConfiguration;

    }

    public static I_Configurator createServiceConfigurator(I_Properties prop) {
        final I_Configurator serviceConfiguration = new ServiceConfiguration();
        return serviceConfiguration;

    }

    public static I_Configurator createSSOConfigurator(I_Properties prop) {
        final I_Configurator ssoConfiguration = new SSOConfigurator();
        return ssoConfiguration;
    }

    /**
     * Returns a VC configurator only when the HTTPS port property is set and is not the string 0.
     * For example, a port of 443 yields a configurator, while a missing value or 0 yields null,
     * which the callers' loops skip.
     */
    public static I_Configurator createVcConfigurator(I_Properties prop) {

        final String vcPort = prop.getProperty("VC_web_Service_Https_Port");
        if (vcPort != null && !"0".equals(vcPort)) {
            final I_Configurator vcConfig = new VC_Configurator();
            return vcConfig;
        }
        return null;
    }

    /**
     * Picks the database configurator from the IS_CLOUDVM flag: exactly "1" gives the PostgreSQL
     * configurator, and any other value or none falls back to the vdb bean, which may itself be
     * null.
     */
    public static I_Configurator createDbConfigurator(I_Properties prop) {
        if ("1".equals(prop.getProperty("IS_CLOUDVM"))) {
            return new PostgresqlConfigurator();
        }
        else {
            return createVdbConfigurator();
        }
    }

    public static I_Configurator createHSQLDBConfigurator() {
        return new HSQLDBConfigurator();
    }

    /**
     * Lists the fresh-install configurators in run order: certificates, database, master
     * certificate, SSO, license, network, plugins, then VC; the database and VC entries may be
     * null.
     */
    public static List<I_Configurator> getFreshConfigurators(I_Properties props) {
        final List<I_Configurator> ret = new ArrayList<I_Configurator>();
        // Rejects the cloud VM case before anything is created, so within this method
        // createDbConfigurator never takes its PostgreSQL branch.
        if (null != props.getProperty("IS_CLOUDVM") && props.getProperty("IS_CLOUDVM").equals("1")) {
            throw new RuntimeException("For CIS you should use PostinstallerCli class");
        }

        ret.add(ConfigurationsFactory.createJssecacertConfigurator(props));
        ret.add(ConfigurationsFactory.createDbConfigurator(props));
        ret.add(ConfigurationsFactory.createMasterCertificateConfigurator(props));
        ret.add(ConfigurationsFactory.createSSOConfigurator(props));
        ret.add(ConfigurationsFactory.createLicenseConfigurator(props));
        ret.add(ConfigurationsFactory.createNetworkConfigurator(props));
        ret.add(ConfigurationsFactory.createPluginsConfigurator(props));
        ret.add(ConfigurationsFactory.createVcConfigurator(props));
        return ret;
    }

    /**
     * Compilation set for an embedded HSQLDB database: HSQLDB setup comes first, and SSO, license
     * and VC are left out.
     */
    public static List<I_Configurator> getCompilationConfigurators(I_Properties props) {
        final List<I_Configurator> ret = new ArrayList<I_Configurator>();
        ret.add(ConfigurationsFactory.createHSQLDBConfigurator());
        ret.add(ConfigurationsFactory.createJssecacertConfigurator(props));
        ret.add(ConfigurationsFactory.createMasterCertificateConfigurator(props));
        ret.add(ConfigurationsFactory.createNetworkConfigurator(props));
        ret.add(ConfigurationsFactory.createPluginsConfigurator(props));
        return ret;
    }

    /**
     * Holds only the license configurator, for the enhanced compilation mode.
     */
    public static List<I_Configurator> getEnhancedCompilationConfigurators(I_Properties props) {
        final List<I_Configurator> ret = new ArrayList<I_Configurator>();
        ret.add(ConfigurationsFactory.createLicenseConfigurator());
        return ret;
    }

    /**
     * Same as the platform compilation list with the license configurator added, and the license
     * step runs last.
     */
    public static List<I_Configurator> getAllCompilationConfigurators(I_Properties props) {
        final List<I_Configurator> ret = new ArrayList<I_Configurator>();
        ret.add(ConfigurationsFactory.createHSQLDBConfigurator());
        ret.add(ConfigurationsFactory.createJssecacertConfigurator(props));
        ret.add(ConfigurationsFactory.createMasterCertificateConfigurator(props));
        ret.add(ConfigurationsFactory.createNetworkConfigurator(props));
        ret.add(ConfigurationsFactory.createPluginsConfigurator(props));
        ret.add(ConfigurationsFactory.createLicenseConfigurator());

        return ret;
    }

    private static I_Configurator createVdbConfigurator() {
        // Boolean.valueOf yields true only for the text true in any letter case, so a property
        // value of yes or 1 disables the vdb configurator and the method returns null.
        final boolean enableVdb = Boolean.valueOf(System.getProperty("com.vmware.config.enable-vdb-provider", "true"));
        if (enableVdb) {
            return ConfigurationBootstrap.getBean("vdbConfig", I_Configurator.class);
        }
        else {
            return null;
        }

    }

    /**
     * Uses the same enable flag as createVdbConfigurator but returns the update bean, which the
     * upgrade path uses.
     */
    public static I_Configurator createVdbConfiguratorUpdate() {
        final boolean enableVdb = Boolean.valueOf(System.getProperty("com.vmware.config.enable-vdb-provider", "true"));
        if (enableVdb) {
            return ConfigurationBootstrap.getBean("vdbConfigUpdate", I_Configurator.class);
        }
        else {
            return null;
        }

    }

    private static I_Configurator createLicenseConfigurator() {
        return ConfigurationBootstrap.getBean("licenseConfig", I_Configurator.class);
    }

    @SuppressWarnings ("unused")
    private static I_Configurator createLocalVcLicenseConfig() {
        return ConfigurationBootstrap.getBean("cmVcLicenseConfig", I_Configurator.class);
    }
}
