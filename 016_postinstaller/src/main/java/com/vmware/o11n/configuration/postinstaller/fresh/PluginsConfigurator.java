package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the plug-in folders and, on a fresh install, the plug-in state file in which every
 * plug-in is enabled (a plug-in is disabled only by a "name.state" entry).
 */
public class PluginsConfigurator implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(PluginsConfigurator.class);

    @Override
    public boolean configure(I_Properties prop) {
        try {
            // Folders that already exist are left as they are; only a failed creation is an error.
            mkdirs(new File(ConfigurationUtils.getPluginInstallPath()));
            mkdirs(new File(ConfigurationUtils.getPluginConfigurationPath()));
            File state = new File(ConfigurationUtils.getPluginStateConfigurationFile());
            // An existing state file is never overwritten, so plug-ins disabled before stay
            // disabled.
            if (!state.exists()) {
                OutputStream out = new FileOutputStream(state);
                try {
                    // An empty property set in XML form: it has no "name.state" entry, so no
                    // plug-in is disabled.
                    new Properties().storeToXML(out, null);
                } finally {
                    out.close();
                }
                log.info("Plug-in state file created: every plug-in is enabled");
            }
            return true;
        } catch (IOException e) {
            log.error("Unable to set up the plug-ins: " + e.getMessage(), e);
            return false;
        }
    }

    private static void mkdirs(File dir) throws IOException {
        // mkdirs also creates missing parents; it returns false when it fails partway too.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create folder " + dir);
        }
    }
}
