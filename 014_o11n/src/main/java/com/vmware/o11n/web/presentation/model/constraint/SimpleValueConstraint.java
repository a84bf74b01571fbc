/*
 * Keeps a constraint value as text. from copies the qualifier's content string, doApplyValue
 * overwrites it with a later value, and JAXB writes it as the element's text content.
 */
package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.Field;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "simpleValueConstraint")
@XmlAccessorType(value = XmlAccessType.FIELD)
public abstract class SimpleValueConstraint
    extends SimpleConstraint {

    @XmlValue
    private String value;

    @Override
    public void from(final TypeQualifierValue value) {
        super.from(value);
        // super.from runs first so that getQualifier also returns this qualifier.
        this.value = value.getContentValue();
    }

    /**
     * getter.
     * 
     * @return value
     */
    public String getValue() {
        return value;
    }

    @Override
    protected void doApplyValue(final Field field, final Object obj,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        // A null value keeps the earlier text. Otherwise String.valueOf is used, so an Integer 5
        // becomes "5".
        if (null != obj) {
            this.value = String.valueOf(obj);
        }
    }
}
