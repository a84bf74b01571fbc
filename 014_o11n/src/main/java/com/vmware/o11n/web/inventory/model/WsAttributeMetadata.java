package com.vmware.o11n.web.inventory.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Description of one attribute of an inventory type: name, display name, type and description.
 */
@XmlType(name = "attribute-metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsAttributeMetadata {

    /**
     * All four are XML attributes, not elements, and a null field leaves its attribute out. There
     * is no root element, so this type needs an enclosing element.
     */
    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "display-name")
    private String displayName;

    @XmlAttribute(name = "type")
    private String type;

    @XmlAttribute(name = "description")
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
