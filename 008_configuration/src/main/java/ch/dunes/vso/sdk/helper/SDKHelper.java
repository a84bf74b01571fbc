package ch.dunes.vso.sdk.helper;

import ch.dunes.util.VSOPathConstants;

/**
 * Locations used by plug-ins.
 */
public final class SDKHelper {

    private static final String PLUGIN_CONFIGURATION_DIR = "conf/plugins";

    private SDKHelper() {
    }

    /**
     * The file holding the configuration of the named plug-in:
     * {@code <install>/app-server/conf/plugins/<name>.xml}.
     */
    public static String getConfigurationPathForPluginName(String pluginName) {
        // The name is used as given, with "/" separators: "mail" gives <app-server
        // path>/conf/plugins/mail.xml.
        return VSOPathConstants.getAppServerPath() + "/" + PLUGIN_CONFIGURATION_DIR + "/" + pluginName + ".xml";
    }
}
