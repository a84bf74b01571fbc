/*
 * Base for constraints driven by one qualifier. from stores the qualifier, and validate and
 * calculateValues pass that stored qualifier to the validate and apply overloads that take a
 * qualifier. So from must run before either of them.
 */
package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.Field;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class SimpleConstraint extends BaseConstraint {

    /**
     * Transient, so the qualifier is never written to XML; subclasses reach it through
     * getQualifier.
     */
    @XmlTransient
    private TypeQualifierValue qualifier;

    @Override
    public void from(final TypeQualifierValue value) {
        qualifier = value;
    }

    /**
     * getter.
     * 
     * @return value
     */
    protected TypeQualifierValue getQualifier() {
        return qualifier;
    }

    @Override
    public void validate(final Field field, final IVSOFactoryClient factoryClient,
                         final Map<String, Attribute> currentValues) {
        validate(qualifier, field, factoryClient, currentValues);
    }

    @Override
    public void calculateValues(final Field field, final IVSOFactoryClient factoryClient,
                                final Map<String, Attribute> currentValues) throws UnsupportedTypeException,
            ConvertorException {
        // Uses whatever from last stored; if from never ran, the qualifier passed on is null.
        apply(qualifier, field, factoryClient, currentValues);
    }
}
