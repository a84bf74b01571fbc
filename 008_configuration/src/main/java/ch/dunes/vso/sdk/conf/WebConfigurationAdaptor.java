package ch.dunes.vso.sdk.conf;

/**
 * A configuration adaptor whose plug-in is configured through its own web application.
 */
public abstract class WebConfigurationAdaptor implements IConfigurationAdaptor {

    /**
     * This is false until setWebConfiguration(true) is called.
     */
    private boolean webConfiguration;

    /**
     * The context path of the plug-in's configuration web application.
     */
    public abstract String getWebAppContext();

    /**
     * Set when the configuration is done through the web application.
     */
    public void setWebConfiguration(boolean webConfiguration) {
        this.webConfiguration = webConfiguration;
    }

    public boolean isWebConfiguration() {
        return webConfiguration;
    }
}
