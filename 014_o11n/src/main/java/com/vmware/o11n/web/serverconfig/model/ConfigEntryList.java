package com.vmware.o11n.web.serverconfig.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The list of server configuration entries.
 */
@XmlRootElement(name = "config-entries")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigEntryList {

    /**
     * Each entry is written as a repeated "entry" element with no wrapper, and the list starts out
     * empty.
     */
    @XmlElement(name = "entry")
    private List<ConfigEntry> entries = new ArrayList<ConfigEntry>();

    public List<ConfigEntry> getEntries() {
        return entries;
    }

    /**
     * The given list itself is stored, not a copy.
     */
    public void setEntries(List<ConfigEntry> entries) {
        this.entries = entries;
    }
}
