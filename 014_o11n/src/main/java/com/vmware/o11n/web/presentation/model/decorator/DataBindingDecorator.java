/*
 * Writes the evaluated qualifier value into the attribute map and onto the field. Later steps that
 * read currentValues then see the bound value.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PrimaryField;

import java.util.Map;

public class DataBindingDecorator
    extends BaseDecorator {

    @Override
    protected void doApplyValue(final PresentationElement element, final Object value,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        if (element instanceof Field) {
            Field f = (Field) element;

            // currentValues must not be null here. A Field whose identifier has no entry gets a
            // new Attribute of the field's type, and a null value is stored as it is.
            Attribute attribute = currentValues.get(f.getIdentifier());
            if (null != attribute) {
                attribute.setValue(value);
            } else {
                // creating the attribute when no value Attribute was provided
                Attribute attr = new Attribute(f.getIdentifier(), f.getType());
                attr.setValue(value);
                currentValues.put(f.getIdentifier(), attr);
            }

            // Only primary fields also get the value directly; other Field kinds update the map
            // alone.
            if (element instanceof PrimaryField) {
                PrimaryField field = (PrimaryField) element;
                field.setValueAsObject(value);
            }
        }
    }
}
