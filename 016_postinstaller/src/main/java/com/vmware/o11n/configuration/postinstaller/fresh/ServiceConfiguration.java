package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.vso.configuration.web.commons.services.ServiceManagerException;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the server as a service of the operating system.
 */
public class ServiceConfiguration implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(ServiceConfiguration.class);

    @Override
    public boolean configure(I_Properties prop) {
        try {
            ServiceManagerFactory.createServiceManager().installAsService();
            return true;
        } catch (ServiceManagerException e) {
            log.error("Unable to install the server service: " + e.getMessage(), e);
            return false;
        }
    }
}
