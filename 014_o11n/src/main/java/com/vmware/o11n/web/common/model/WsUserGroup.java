package com.vmware.o11n.web.common.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A directory group: its names, distinguished name, SID, e-mail and description.
 */
@XmlType(name = "user-group")
@XmlRootElement(name = "user-group")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsUserGroup {

    /**
     * Every field is optional and a null one writes no element. The XML names are fixed here, so
     * renaming a Java field does not change the XML. The root element lets a group be a whole
     * body.
     */
    @XmlElement(name = "common-name")
    private String commonName;

    @XmlElement(name = "display-name")
    private String displayName;

    @XmlElement(name = "distinguished-name")
    private String distinguishedName;

    @XmlElement(name = "email")
    private String email;

    @XmlElement(name = "info")
    private String info;

    @XmlElement(name = "sid")
    private String sid;

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
