package com.vmware.o11n.web.common.model;

import com.vmware.o11n.sdk.inventory.Attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A name and value pair attached to a link or an inventory item.
 */
@XmlType(name = "attribute")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsAttribute {

    /**
     * Required in the generated schema; a null value leaves the value attribute out.
     */
    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlAttribute(name = "value")
    private String value;

    public WsAttribute() {
    }

    public WsAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Copies name and value from an inventory attribute; a null argument throws
     * NullPointerException.
     */
    public WsAttribute(Attribute attribute) {
        this(attribute.getName(), attribute.getValue());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
