package com.vmware.o11n.web.serverconfig.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One server configuration entry: its names, flags, dependencies and its saved configuration data.
 */
@XmlType(name = "config-entry")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigEntry {

    /**
     * The name and the three flags are XML attributes; every other field is a child element.
     */
    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "title")
    private String title;

    @XmlElement(name = "display-name")
    private String displayName;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "tooltip")
    private String tooltip;

    /**
     * The flags are primitives, so a flag absent from the input stays false.
     */
    @XmlAttribute(name = "plugin")
    private boolean plugin;

    @XmlAttribute(name = "enabled")
    private boolean enabled;

    @XmlAttribute(name = "remote")
    private boolean remote;

    /**
     * The dependencies are held as one string; this class does not split or parse them.
     */
    @XmlElement(name = "dependencies")
    private String dependencies;

    /**
     * The configuration data is held as one string; this class does not parse or check it.
     */
    @XmlElement(name = "data")
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public String getDependencies() {
        return dependencies;
    }

    public void setDependencies(String dependencies) {
        this.dependencies = dependencies;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
