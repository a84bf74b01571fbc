/*
 * Turns the constraint value into one flag. A value that reads as "true" clears the flag, and null
 * or any other text sets it. isDuplicatesRestricted reports the flag.
 */
package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vmware.o11n.web.presentation.model.Field;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "restrictDuplicatesConstraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class RestrictDuplicatesConstraint
    extends SimpleConstraint implements ClientConstraint {

    /**
     * Kept out of both XML and JSON output. With field access, JAXB also skips the getter, so the
     * flag is only read in code.
     */
    @XmlTransient
    @JsonIgnore
    private boolean restrictDuplicates;

    @SuppressWarnings("unused")
    @Override
    protected void doApplyValue(final Field field, final Object value,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        // Boolean.parseBoolean is true only for "true" in any case. So null, "yes" or "1" all give
        // false, which sets restrictDuplicates.
        final boolean allowSameValues = value != null ? Boolean.parseBoolean(
                value.toString()) : false;

        this.restrictDuplicates = !allowSameValues;
    }

    /**
     * getter.
     * 
     * @return flag
     */
    public boolean isDuplicatesRestricted() {
        return restrictDuplicates;
    }
}
