package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.IPresentationMessage;
import com.vmware.o11n.web.presentation.service.IConstraint;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the field constraints built from type qualifiers: evaluates a qualifier (static value or OGNL
 * expression over the current values) and checks a field value against it.
 */
@XmlTransient
public abstract class BaseConstraint implements IConstraint {

    /**
     * Evaluates the qualifier with the current values and hands the result to {@link #doApplyValue}.
     */
    protected void apply(TypeQualifierValue qualifier, Field field, IVSOFactoryClient factoryClient,
            Map<String, Attribute> currentValues) throws UnsupportedTypeException, ConvertorException {
        // No qualifier means there is nothing to evaluate, so the field is left unchanged.
        if (qualifier == null) {
            return;
        }
        Object value;
        try {
            value = qualifier.getValue(factoryClient, currentValues, false, ConvertorContext.REMOTE_CONTEXT);
        } catch (ValueConvertionException e) {
            // Rethrown as a ConvertorException so callers handle only the checked types this
            // method declares.
            throw new ConvertorException(e.getMessage(), e);
        }
        // The NullObject marker becomes a plain null, so subclasses only need to test for null.
        if (value instanceof TypeConverter.NullObject) {
            value = null;
        }
        doApplyValue(field, value, currentValues);
    }

    /**
     * Checks the value of the field against the qualifier; a failure is added to the field as an error message.
     */
    protected void validate(TypeQualifierValue qualifier, Field field, IVSOFactoryClient factoryClient,
            Map<String, Attribute> currentValues) {
        if (qualifier == null) {
            return;
        }
        TypeQualifier typeQualifier = qualifier.getTypeQualifier();
        // Without a type qualifier there is no check to run, so the field stays free of errors.
        if (typeQualifier == null) {
            return;
        }
        Object value;
        try {
            value = fieldValue(field, factoryClient, currentValues);
        } catch (ConvertorException e) {
            // A value that cannot be converted is reported as an error, and the qualifier check is
            // skipped for it.
            field.handleError(IPresentationMessage.Severity.ERROR,
                    IPresentationMessage.CODE_CNV_VALUE_CANNOT_BE_CONVERTED_TO_TYPE, null, e);
            return;
        }
        ParameterValidationProblem problem = typeQualifier.validate(qualifier, field.getIdentifier(), value,
                factoryClient, currentValues);
        if (problem != null) {
            // The qualifier name is used as the error code, with the simple description as the
            // message and the complex one kept in the cause.
            field.handleError(IPresentationMessage.Severity.ERROR, qualifier.getName(),
                    problem.getSimpleDescription(), new IllegalArgumentException(problem.getComplexDescription()));
        }
    }

    /**
     * Takes the value the constraint was evaluated to.
     */
    protected abstract void doApplyValue(Field field, Object value, Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException;

    private Object fieldValue(Field field, IVSOFactoryClient factoryClient, Map<String, Attribute> currentValues)
            throws ConvertorException {
        // A current value for the field takes precedence over the value stored on the field. If
        // that current attribute has a null string value, it counts as no value even when the
        // field has one.
        Attribute current = currentValues != null ? currentValues.get(field.getIdentifier()) : null;
        if (current != null) {
            return current.getStringValue() != null ? current.getValue(factoryClient) : null;
        }
        Value value = field.getValue();
        return value != null ? value.toObject() : null;
    }
}
