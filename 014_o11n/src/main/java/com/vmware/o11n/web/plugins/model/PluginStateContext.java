package com.vmware.o11n.web.plugins.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request body for enabling or disabling a plug-in.
 */
@XmlRootElement(name = "plugin-state")
@XmlAccessorType(XmlAccessType.FIELD)
public class PluginStateContext {

    /**
     * Primitive, so an absent element reads as false; required only marks the schema and is not
     * checked on reading.
     */
    @XmlElement(name = "enabled", required = true)
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
