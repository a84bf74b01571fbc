/*
 * Sets an element's hidden flag from the evaluated qualifier value, and inverts it when the
 * qualifier is a TQVisibleEditor.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.qualifier.TQVisibleEditor;

import com.vmware.o11n.web.presentation.model.PresentationElement;

import java.util.Map;

public class VisibleDecorator
    extends BaseDecorator {

    @Override
    protected void doApplyValue(final PresentationElement element, final Object value,
                                final Map<String, Attribute> currentValues) {
        boolean val = value != null ? Boolean.parseBoolean(value.toString()) : false;

        TypeQualifier typeQualifier = getQualifier().getTypeQualifier();
        if (typeQualifier instanceof TQVisibleEditor) {
            // So "true" hides the element, except under TQVisibleEditor, where it shows it. Null
            // or any other text does the opposite.
            val = !val;
        }
        element.setHidden(val);
    }
}
