package com.vmware.o11n.configuration.postinstaller.upgrade;

import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrade step: adds to the server settings (vmo.properties) the settings of the new version's
 * defaults (vmo.properties.default) that it lacks; existing values are kept. The installer
 * settings are not used and may be null.
 */
public class VCUpgradeConfiguration implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(VCUpgradeConfiguration.class);

    @Override
    public boolean configure(I_Properties prop) {
        File defaults = new File(ConfigurationUtils.getDunesDefaultPropertiesFile());
        File settings = new File(ConfigurationUtils.getDunesPropertiesFile());
        if (!defaults.exists()) {
            log.info("No default settings to merge: " + defaults);
            return true;
        }
        try {
            Properties defaultValues = load(defaults);
            Properties values = settings.exists() ? load(settings) : new Properties();
            int added = 0;
            for (String key : defaultValues.stringPropertyNames()) {
                if (!values.containsKey(key)) {
                    values.setProperty(key, defaultValues.getProperty(key));
                    added++;
                }
            }
            if (added > 0 || !settings.exists()) {
                OutputStream out = new FileOutputStream(settings);
                try {
                    values.store(out, "vCO properties");
                } finally {
                    out.close();
                }
            }
            log.info(added + " new setting(s) added to " + settings);
            return true;
        } catch (IOException e) {
            log.error("Unable to upgrade the server settings: " + e.getMessage(), e);
            return false;
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }
}
