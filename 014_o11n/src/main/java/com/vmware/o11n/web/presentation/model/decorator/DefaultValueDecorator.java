package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PrimaryField;

import java.util.Map;

import org.springframework.util.StringUtils;

public class DefaultValueDecorator
    extends BaseDecorator {

    @Override
    protected void doApplyValue(final PresentationElement element, final Object value,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        if (element instanceof Field) {
            Field f = (Field) element;

            // An attribute counts as unset when its string form is null, empty or only whitespace.
            Attribute attribute = currentValues.get(f.getIdentifier());
            if (null != attribute) {
                // we set the value only if it isn't set
                if (!StringUtils.hasText(attribute.getStringValue())) {
                    attribute.setValue(value);
                }
            } else {
                // creating the attribute when no value Attribute was provided
                Attribute attr = new Attribute(f.getIdentifier(), f.getType());
                // A new attribute always takes the default, even when the value is null.
                attr.setValue(value);
                currentValues.put(f.getIdentifier(), attr);
            }

            if (element instanceof PrimaryField) {
                PrimaryField field = (PrimaryField) element;

                // we set the value based on :
                // -- the field type - setting the "boolean" default value
                // -- default decorator value was provided and no previous value is set
                if (hasEmptyValue(field) || "boolean".equalsIgnoreCase(field.getType())) {
                    // Boolean fields are always reset to the default, even when they already hold
                    // a value.
                    field.setValueAsObject(value);
                }
            }
        }
    }

    /**
     * hasEmptyValue.
     *
     * @param field field
     * @return true if the value is empty
     */
    private boolean hasEmptyValue(final PrimaryField field) {
        // A value whose serialized form is blank is treated the same as no value.
        return null == field.getValue() || !StringUtils.hasText(field.getValue().serialize());
    }
}
