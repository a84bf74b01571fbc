/*
 * Root element supported-versions holding SupportedVersion entries, one version element each, in
 * insertion order. The list starts empty so add can be called at once, and setVersions swaps in
 * the caller's list unchanged.
 */
package com.vmware.o11n.web.common.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "supported-versions")
@XmlAccessorType(XmlAccessType.FIELD)
public class SupportedApiVersionsList {

    public SupportedApiVersionsList() {
    }

    @XmlElement(name = "version")
    private List<SupportedVersion> versions = new ArrayList<SupportedVersion>();

    public void add(SupportedVersion version) {
        versions.add(version);
    }

    public List<SupportedVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<SupportedVersion> versions) {
        this.versions = versions;
    }
}
