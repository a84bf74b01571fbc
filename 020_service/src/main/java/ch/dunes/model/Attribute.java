package ch.dunes.model;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * A named, typed value (workflow, policy and presentation attributes). The value is kept as an
 * object or in its string form; each form is converted from the other when asked for. An
 * attribute may instead be bound to a key of a configuration element.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String description;
    private String stringValue;
    /**
     * Transient: only the string form is serialized, so writeObject fills it first.
     */
    private transient Object value;
    private String configurationElementId;
    private String configurationElementKey;

    public Attribute() {
    }

    public Attribute(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Attribute(String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The value as an object: the object set, or else the string form.
     */
    public Object getValue() {
        // Without an object value this returns the string form as a String, not the typed object.
        // Use fetchValue to convert it.
        return value != null ? value : stringValue;
    }

    /**
     * Sets the value as an object; when the type is known its string form is written at once.
     *
     * @throws ConvertorException when the value cannot be written as the attribute type (the
     *         object value is kept)
     */
    public void setValue(Object value) throws ConvertorException {
        this.value = value;
        // Cleared first so a failed conversion never leaves the string form of an earlier value.
        this.stringValue = null;
        if (type != null && value != null) {
            try {
                StringBuffer buffer = new StringBuffer();
                // A ConvertorException from the convertor passes through unchanged.
                TypeConverter.getSharedConverter().toString(buffer, type, value, new ConvertorContext());
                stringValue = buffer.toString();
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unsupported type '" + type + "' of attribute '" + name + "'", e);
            }
        }
    }

    /**
     * Sets the value in its string form (as written by the type convertor).
     */
    public void setValueAsString(String stringValue) {
        this.stringValue = stringValue;
        // Cleared so the next fetchValue converts this string rather than returning an older
        // object.
        this.value = null;
    }

    /**
     * The value in its string form; an object value is converted with the type convertor.
     */
    public String getStringValue() {
        // The result is cached, so later calls skip the convertor. Failures surface as
        // IllegalStateException because this getter declares no checked exception.
        if (stringValue == null && value != null) {
            try {
                StringBuffer buffer = new StringBuffer();
                TypeConverter.getSharedConverter().toString(buffer, type, value, new ConvertorContext());
                stringValue = buffer.toString();
            } catch (ConvertorException e) {
                throw new IllegalStateException("Unable to convert the value of attribute '" + name + "'", e);
            } catch (UnsupportedTypeException e) {
                throw new IllegalStateException("Unsupported type '" + type + "' of attribute '" + name + "'", e);
            }
        }
        return stringValue;
    }

    /**
     * The value as an object, the string form being converted through the factory.
     */
    public Object getValue(IObjectFactory factory) throws ConvertorException {
        return fetchValue(factory, new ConvertorContext());
    }

    /**
     * The value as an object, the string form being converted through the factory in the given
     * context; the object is kept for the next calls.
     */
    public Object fetchValue(IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        if (value == null && stringValue != null) {
            try {
                // Both forms are kept afterwards. A NumberFormatException from the convertor
                // reaches the caller unwrapped.
                value = TypeConverter.getSharedConverter().toObject(type, stringValue, factory, context);
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unsupported type '" + type + "' of attribute '" + name + "'", e);
            }
        }
        return value;
    }

    public String getConfigurationElementId() {
        return configurationElementId;
    }

    public void setConfigurationElementId(String configurationElementId) {
        this.configurationElementId = configurationElementId;
    }

    public String getConfigurationElementKey() {
        return configurationElementKey;
    }

    public void setConfigurationElementKey(String configurationElementKey) {
        this.configurationElementKey = configurationElementKey;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        if (type != null) {
            // Fills stringValue from the object value so the value survives serialization. A
            // conversion failure throws IllegalStateException out of serialization. Without a
            // type, an object value is not written.
            getStringValue();
        }
        out.defaultWriteObject();
    }

    @Override
    public String toString() {
        return name + " (" + type + ")";
    }
}
