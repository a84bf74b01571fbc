package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQAfterDate;
import ch.dunes.model.type.qualifier.TQMinNumberValue;
import ch.dunes.model.type.qualifier.TQStringMinLength;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vmware.o11n.sdk.util.DateUtils;
import com.vmware.o11n.web.presentation.model.Field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A lower and/or upper bound on a number, a string length or a date. Several bound qualifiers of one field
 * are merged into one range.
 */
@XmlType(name = "rangeConstraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class RangeConstraint extends BaseConstraint implements ClientConstraint {

    @XmlAttribute(name = "min")
    private String min;

    @XmlAttribute(name = "max")
    private String max;

    @XmlTransient
    @JsonIgnore
    private List<TypeQualifierValue> qualifiers = new ArrayList<TypeQualifierValue>();

    /**
     * Set only while calculateValues runs, so doApplyValue knows which qualifier produced the
     * value.
     */
    @XmlTransient
    @JsonIgnore
    private transient TypeQualifierValue current;

    @Override
    public void from(TypeQualifierValue value) {
        // Every qualifier is kept, and each one is applied and validated on its own.
        qualifiers.add(value);
    }

    /**
     * Takes over the bounds of another range of the same field.
     */
    public void merge(RangeConstraint other) {
        // A bound that the other range sets overrides this one. A null bound in the other range
        // keeps the bound already here.
        qualifiers.addAll(other.qualifiers);
        if (other.min != null) {
            this.min = other.min;
        }
        if (other.max != null) {
            this.max = other.max;
        }
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    @Override
    public void validate(Field field, IVSOFactoryClient factoryClient, Map<String, Attribute> currentValues) {
        // Each qualifier is checked separately, so every failing bound adds its own error.
        for (TypeQualifierValue qualifier : qualifiers) {
            validate(qualifier, field, factoryClient, currentValues);
        }
    }

    @Override
    public void calculateValues(Field field, IVSOFactoryClient factoryClient, Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        for (TypeQualifierValue qualifier : qualifiers) {
            // Cleared in the finally block so that a throwing qualifier leaves no stale qualifier
            // behind for a later doApplyValue.
            current = qualifier;
            try {
                apply(qualifier, field, factoryClient, currentValues);
            } finally {
                current = null;
            }
        }
    }

    @Override
    protected void doApplyValue(Field field, Object value, Map<String, Attribute> currentValues) {
        // A call made outside calculateValues has no qualifier to place the bound with, so it
        // changes nothing.
        if (current == null) {
            return;
        }
        String bound = null;
        if (value instanceof Date) {
            // Dates are kept as ISO text, because min and max are plain string attributes.
            bound = DateUtils.asISODate((Date) value);
        } else if (value != null) {
            bound = value.toString();
        }
        // A null value clears the bound. Any qualifier that is not a lower bound sets max.
        if (isLowerBound(current.getTypeQualifier())) {
            this.min = bound;
        } else {
            this.max = bound;
        }
    }

    /**
     * Minimum number, minimum string length and after-date are lower bounds; every other qualifier
     * type is treated as an upper bound.
     */
    private static boolean isLowerBound(TypeQualifier typeQualifier) {
        return typeQualifier instanceof TQMinNumberValue || typeQualifier instanceof TQStringMinLength
                || typeQualifier instanceof TQAfterDate;
    }
}
