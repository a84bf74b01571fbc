/*
 * Maps one version element whose text content is the version code and whose optional latest
 * attribute is a Boolean. Because isLatest is a wrapper type, leaving it null omits the attribute,
 * while true and false are both written explicitly.
 */
package com.vmware.o11n.web.common.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "version")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "version")
public class SupportedVersion {

    @XmlValue
    private String versionCode;

    @XmlAttribute(name = "latest", required = false)
    private Boolean isLatest;


    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public Boolean getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(Boolean isLatest) {
        this.isLatest = isLatest;
    }
}
