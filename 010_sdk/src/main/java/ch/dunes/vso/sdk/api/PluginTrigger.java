package ch.dunes.vso.sdk.api;

import java.io.Serializable;
import java.util.Properties;

/**
 * Describes an event a workflow waits for: the plug-in, the object (type and id) and the trigger properties.
 */
public class PluginTrigger implements Serializable {
    private static final long serialVersionUID = 1L;

    private String moduleName;
    private String sdkType;
    private String sdkId;
    /**
     * Starts as an empty Properties, so getProperties gives null only after setProperties(null).
     */
    private Properties properties = new Properties();

    public PluginTrigger() {
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Stores the given object itself, not a copy. Later changes made through the caller's
     * reference show here.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
