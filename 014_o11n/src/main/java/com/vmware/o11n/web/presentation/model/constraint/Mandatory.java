package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vmware.o11n.web.presentation.model.Field;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The field must have a value; the qualifier may make this depend on other values (OGNL).
 */
@XmlType(name = "mandatoryConstraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class Mandatory extends SimpleConstraint implements ClientConstraint {

    /**
     * Kept out of both the XML and the JSON form of this field; it is read only through
     * isMandatory.
     */
    @XmlTransient
    @JsonIgnore
    private boolean mandatory;

    @Override
    protected void doApplyValue(Field field, Object value, Map<String, Attribute> currentValues) {
        // Only the text "true" gives true, with case ignored and surrounding spaces trimmed. For
        // example, " TRUE " gives true, while "yes" or a null value gives false.
        this.mandatory = value != null && Boolean.parseBoolean(value.toString().trim());
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
