package com.vmware.o11n.configuration.postinstaller.fresh;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.action.GenerateSSLCertAction;

/**
 * Makes the server's SSL identity when there is none.
 */
public class MasterCertificateConfiguration implements C_PostInstaller, I_Configurator {

    @Override
    public boolean configure(I_Properties prop) {
        // Success is judged by whether the cache holds an SSL certificate after the action has
        // run.
        new GenerateSSLCertAction().execute();
        return JSSECACertsCache.getInstance().getSSLCertificate() != null;
    }
}
