package ch.dunes.scripting.common;

import java.io.Serializable;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * A named value passed to or returned by a script, kept as its type and string form. A null
 * value is written as {@link #NULL_VALUE}.
 */
public class ScriptProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stands in for a null value. A property holding it also has a null type.
     */
    public static final String NULL_VALUE = "__NULL__";

    /**
     * Public fields, so they can be set directly after the no-argument constructor.
     */
    public String name;
    public String type;
    public String value;

    public ScriptProperty() {
        super();
    }

    public ScriptProperty(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * A property holding the given object, converted with the type that best matches it.
     */
    public static ScriptProperty createScriptProperty(String name, Object object)
            throws ConvertorException, UnsupportedTypeException {
        // A null object still gets a non-null value (the marker), with no type.
        if (object == null) {
            return new ScriptProperty(name, null, NULL_VALUE);
        }
        TypeConverter converter = TypeConverter.getSharedConverter();
        // The stored type names the conversion used, and the value is the object in that type's
        // string form.
        String type = converter.getBestMatchingTypeForObject(object);
        StringBuffer buffer = new StringBuffer();
        // A new ConvertorContext for each call, so no conversion state is shared between
        // properties.
        converter.toString(buffer, type, object, new ConvertorContext());
        return new ScriptProperty(name, type, buffer.toString());
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "[" + type + "]=" + value;
    }
}
