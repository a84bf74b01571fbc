package com.vmware.o11n.web.inventory.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Description of one relation of an inventory type: its name, display name and the type it leads to.
 */
@XmlType(name = "relation-metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsRelationMetadata {

    /**
     * Written as XML attributes; a null field is left out. With no root element, this type appears
     * only inside another element.
     */
    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "display-name")
    private String displayName;

    /**
     * The type the relation leads to, not the type of the object that owns it.
     */
    @XmlAttribute(name = "type")
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
