package com.vmware.o11n.web.presentation.model;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.Array;
import com.vmware.o11n.web.common.model.parameters.BooleanObject;
import com.vmware.o11n.web.common.model.parameters.CompositeObject;
import com.vmware.o11n.web.common.model.parameters.DateObject;
import com.vmware.o11n.web.common.model.parameters.EncryptedStringObject;
import com.vmware.o11n.web.common.model.parameters.MimeAttachment;
import com.vmware.o11n.web.common.model.parameters.NumberObject;
import com.vmware.o11n.web.common.model.parameters.ParameterValueFactory;
import com.vmware.o11n.web.common.model.parameters.PropertiesObject;
import com.vmware.o11n.web.common.model.parameters.RegExObject;
import com.vmware.o11n.web.common.model.parameters.SDKObject;
import com.vmware.o11n.web.common.model.parameters.SecureStringObject;
import com.vmware.o11n.web.common.model.parameters.StringObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A field bound to a workflow parameter: it holds the parameter value and, for composite types, the fields
 * of its parts.
 */
@XmlType(name = "primary-field", propOrder = { "value", "fields" })
@XmlAccessorType(XmlAccessType.FIELD)
public class PrimaryField extends Field {

    // On reading, the element name picks the Value subclass; on writing, the runtime class picks
    // the name, so a Value subclass must be listed here to appear in this field. propOrder writes
    // the value before the nested fields.
    @XmlElements({
        @XmlElement(name = "sdk-object", type = SDKObject.class),
        @XmlElement(name = "string", type = StringObject.class),
        @XmlElement(name = "secure-string", type = SecureStringObject.class),
        @XmlElement(name = "properties", type = PropertiesObject.class),
        @XmlElement(name = "number", type = NumberObject.class),
        @XmlElement(name = "array", type = Array.class),
        @XmlElement(name = "mime-attachment", type = MimeAttachment.class),
        @XmlElement(name = "date", type = DateObject.class),
        @XmlElement(name = "boolean", type = BooleanObject.class),
        @XmlElement(name = "regex", type = RegExObject.class),
        @XmlElement(name = "composite", type = CompositeObject.class),
        @XmlElement(name = "encrypted-string", type = EncryptedStringObject.class)
    })
    private Value value;

    // Any Field may be nested here, so composite parts can reach any depth; the list is never
    // null.
    @XmlElementWrapper(name = "fields")
    @XmlElement(name = "field")
    private List<Field> fields = new ArrayList<Field>();

    public PrimaryField() {
        super();
    }

    @Override
    public Value getValue() {
        return value;
    }

    @Override
    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * Sets the value from a server object, converted with the field type; null clears the value.
     */
    public void setValueAsObject(Object object) throws UnsupportedTypeException, ConvertorException {
        // Null clears the value without calling the converter.
        if (object == null) {
            this.value = null;
            return;
        }
        StringBuffer buffer = new StringBuffer();
        // The object is written to text in the remote context, then the factory parses that text
        // into the Value subclass for the same type. getType() must be set first, since both steps
        // depend on it; converter errors propagate.
        TypeConverter.getSharedConverter().toString(buffer, getType(), object, ConvertorContext.REMOTE_CONTEXT);
        this.value = ParameterValueFactory.create(getType(), buffer.toString());
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    /**
     * Visits the field, then the fields of its parts.
     */
    @Override
    public void accept(PresentationElementVisitor visitor) {
        // Pre-order, and the recursion reaches fields nested at any depth.
        visitor.visit(this);
        for (Field field : fields) {
            field.accept(visitor);
        }
    }
}
