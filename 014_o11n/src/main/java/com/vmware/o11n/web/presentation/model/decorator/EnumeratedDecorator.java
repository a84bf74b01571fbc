/*
 * Builds the list of choices for a primary field from the evaluated qualifier value, and getValue
 * exposes that list. An array value gives one entry per item, and any other value gives a single
 * entry. Each entry becomes a typed Value through ParameterValueFactory, built from its string
 * form.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.Array;
import com.vmware.o11n.web.common.model.parameters.ParameterValueFactory;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PrimaryField;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.springframework.util.ObjectUtils;

@XmlType(name = "dropDownDecorator")
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("rawtypes")
public class EnumeratedDecorator
    extends BaseDecorator implements ClientDecorator, ValueDecorator {

    /**
     * Null until doApplyValue runs on a PrimaryField, and replaced by a new Array on each such
     * call. Serialized as the array element.
     */
    @XmlElement(name = "array")
    private Array elements;

    @SuppressWarnings("unchecked")
    @Override
    protected void doApplyValue(final PresentationElement element, final Object value,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {

        // For any element that isn't a PrimaryField, the previous choices stay as they were.
        if (element instanceof PrimaryField) {
            PrimaryField field = (PrimaryField) element;
            elements = new Array();

            if (ObjectUtils.isArray(value)) {
                // toObjectArray boxes primitive arrays, so an int[] works as well. For an empty
                // array the loop never runs, and setElements is never called on the new Array.
                Object[] objects = ObjectUtils.toObjectArray(value);
                ArrayList<Value> values = new ArrayList<Value>(objects.length);

                for (int i = 0; i < objects.length; i++) {
                    // Read afresh on each pass because the converter branch below strips the
                    // prefix from ftype. For "Array/string", items are converted with type
                    // "string".
                    String ftype = field.getType();
                    boolean isArrayField = ftype != null
                            && ftype.startsWith("Array/");

                    Value val = null;

                    // Strings for a non-array field are taken as already serialized. Anything
                    // else, and every item of an Array/ field, goes through the shared converter
                    // first.
                    if ((objects[i] instanceof String) && !isArrayField) {
                        val = ParameterValueFactory.create(ftype, (String) objects[i]);
                    } else {
                        StringBuffer buff = new StringBuffer();
                        if (isArrayField) {
                            ftype = ftype.substring("Array/".length());
                        }
                        TypeConverter.getSharedConverter().toString(buff, ftype, objects[i],
                                new ConvertorContext());
                        val = ParameterValueFactory.create(ftype, buff.toString());
                    }

                    values.add(val);
                    elements.setElements(values);
                }
            } else {
                StringBuffer buff = new StringBuffer();
                // A single value, null included, is converted with the field's full type and
                // wrapped in a one-item list.
                TypeConverter.getSharedConverter().toString(buff, field.getType(), value,
                        new ConvertorContext());
                Value val = ParameterValueFactory.create(field.getType(), buff.toString());
                ArrayList<Value> values = new ArrayList<Value>(1);
                values.add(val);
                elements.setElements(values);
            }
        }
    }

    @Override
    public Value getValue() {
        return elements;
    }

}
