/*
 * Copies a field's current value from the attribute map into a primary field, looked up by the
 * field's identifier, without evaluating any qualifier.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PrimaryField;

import java.util.Map;

public class AttributeDataBindingDecorator
    extends BaseDecorator {

    @Override
    public void apply(final PresentationElement element,
                      final IVSOFactoryClient factoryClient,
                      final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        // A null element or null map is a no-op, and so is any element that isn't a PrimaryField.
        if ((element == null) || (currentValues == null)) {
            return;
        }
        if (element instanceof PrimaryField) {
            PrimaryField field = (PrimaryField) element;
            Attribute attr = currentValues.get(field.getIdentifier());
            // With no matching attribute, the field keeps its existing value.
            if (attr != null) {
                field.setValueAsObject(attr.getValue(factoryClient));
            }
        }
    }
}
