package com.vmware.o11n.web.common.model.parameters;

import com.vmware.o11n.web.common.model.Value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * String parameter value; the string is the XML text content of the element.
 */
@XmlType(name = "string")
@XmlAccessorType(XmlAccessType.FIELD)
public class StringObject extends Value {
    /**
     * Keep fixed; a changed value makes forms serialized with this one fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @XmlValue
    private String value;

    public StringObject() {
    }

    public StringObject(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getObjectType() {
        // Same name as the XML type and as the string element PrimaryField reads.
        return "string";
    }

    @Override
    public String serialize() {
        // The text is kept as is, so serialize and deserialize round-trip without conversion.
        return value;
    }

    @Override
    public void deserialize(String value) {
        this.value = value;
    }

    @Override
    public Object toObject() {
        return value;
    }
}
