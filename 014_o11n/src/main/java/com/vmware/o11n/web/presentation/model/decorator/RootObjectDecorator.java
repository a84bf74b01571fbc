/*
 * Resolves the evaluated qualifier value to an SDK object and holds it for serialization as
 * sdk-object. The value is turned into a string as type Any. A string of the form type#id names
 * its own type; otherwise the field's type is used. ParameterValueFactory must then return an
 * SDKObject for that type and string.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.ParameterValueFactory;
import com.vmware.o11n.web.common.model.parameters.SDKObject;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PrimaryField;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * element decorator holding the root sdk object of a field.
 */
@XmlType(name = "rootElementDecorator")
@XmlAccessorType(XmlAccessType.FIELD)
public class RootObjectDecorator
    extends BaseDecorator {

    /**
     * Set by doApplyValue or setObject. Left unchanged when the element isn't a PrimaryField or
     * the value is null.
     */
    @XmlElement(name = "sdk-object")
    private SDKObject object;

    @Override
    protected void doApplyValue(final PresentationElement element, final Object value,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        // checking element and value
        if (element instanceof PrimaryField && null != value) {
            PrimaryField field = (PrimaryField) element;

            StringBuffer buff = new StringBuffer();
            // The Any type is used for this conversion, whatever the field's own type is.
            TypeConverter.getSharedConverter().toString(buff, "Any", value,
                    new ConvertorContext());

            String stringValue = buff.toString();
            String type = field.getType();

            // Splits at the first '#', so "Foo#12" gives type "Foo" and identifier "12". Without a
            // '#', the whole string is the identifier and the field's type stands.
            if (stringValue != null && stringValue.indexOf('#') != -1) {
                // resolving object to object type and object identifier
                int index = stringValue.indexOf('#');
                type = stringValue.substring(0, index);
                stringValue = stringValue.substring(index + 1);
            }

            Value v = ParameterValueFactory.create(type, stringValue);
            // Any other kind of Value is rejected with the value's class name, and apply in the
            // base class wraps this as a ConvertorException.
            if (!(v instanceof SDKObject)) {
                throw new UnsupportedTypeException(value.getClass().getName());
            }
            object = (SDKObject) v;
        }
    }

    /**
     * Getter.
     * 
     * @return the object
     */
    public SDKObject getObject() {
        return object;
    }

    /**
     * Setter method.
     * 
     * @param object object value
     */
    public void setObject(final SDKObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        // Prints the held object, or null if none was set.
        StringBuilder builder = new StringBuilder();
        builder.append("RootObjectDecorator [object=");
        builder.append(object);
        builder.append("]");
        return builder.toString();
    }
}
