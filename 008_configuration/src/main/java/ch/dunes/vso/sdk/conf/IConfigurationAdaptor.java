package ch.dunes.vso.sdk.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads, writes and checks the configuration of a plug-in.
 */
public interface IConfigurationAdaptor {

    /**
     * This names the plug-in whose configuration the adaptor reads, writes and checks.
     */
    void setPluginName(String pluginName);

    /**
     * Reads the configuration; a null stream means there is no saved configuration yet.
     */
    void loadConfiguration(InputStream in) throws IOException;

    /**
     * Writes the configuration; a null stream means the adaptor stores it itself.
     */
    void saveConfiguration(OutputStream out) throws IOException;

    /**
     * The problems of the current configuration; empty when it is valid.
     */
    ConfigurationError[] validateConfiguration();
}
