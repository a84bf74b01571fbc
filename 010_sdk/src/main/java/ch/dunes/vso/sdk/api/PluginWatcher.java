package ch.dunes.vso.sdk.api;

import java.io.Serializable;
import java.util.Properties;

/**
 * A watcher placed on a plug-in object for a trigger; the plug-in fires its id when the event happens.
 */
public class PluginWatcher implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is never set by a constructor and stays null until setId is called.
     */
    private String id;
    private String moduleName;
    private String sdkType;
    private String sdkId;
    private Properties properties = new Properties();

    public PluginWatcher() {
    }

    /**
     * Copies the entries of the trigger's properties into this watcher's own Properties. Later
     * changes to the trigger's properties don't reach the watcher. Defaults held by the trigger's
     * Properties are not copied.
     */
    public PluginWatcher(PluginTrigger trigger) {
        this.moduleName = trigger.getModuleName();
        this.sdkType = trigger.getSdkType();
        this.sdkId = trigger.getSdkId();
        if (trigger.getProperties() != null) {
            this.properties.putAll(trigger.getProperties());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Returns the live object, since there is no setter.
     */
    public Properties getProperties() {
        return properties;
    }
}
