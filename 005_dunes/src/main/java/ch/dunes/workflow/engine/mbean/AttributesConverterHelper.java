package ch.dunes.workflow.engine.mbean;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.scripting.jsmodel.Definitions;

/**
 * Converts attribute values between their stored string form, Java objects and script values.
 */
public final class AttributesConverterHelper {

    private AttributesConverterHelper() {
    }

    /**
     * The object for a stored value of the given type; null for a null value.
     */
    public static Object convertAttributeValueToObject(String value, String type, IObjectFactory factory)
            throws ConvertorException {
        // A null value returns before the type is looked up, so an unknown type with no value does
        // not fail.
        if (value == null) {
            return null;
        }
        try {
            return TypeConverter.getSharedConverter().toObject(type, value, factory);
        } catch (UnsupportedTypeException e) {
            // Callers see only ConvertorException, even for an unknown type.
            throw new ConvertorException("Unsupported type '" + type + "' : " + e.getMessage(), e);
        }
    }

    /**
     * The stored form of a (script or Java) value for the given type; null for a null value.
     */
    public static String convertObjectToAttributeValue(Object value, String type, ConvertorContext context)
            throws ConvertorException {
        Object javaValue = convertFromScripting(value, context);
        // Checked after script conversion; a null Java value gives null with no type lookup.
        if (javaValue == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        try {
            TypeConverter.getSharedConverter().toString(buffer, type, javaValue, context);
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unsupported type '" + type + "' : " + e.getMessage(), e);
        }
        return buffer.toString();
    }

    /**
     * The Java form of a script value (arrays converted element by element).
     */
    public static Object convertFromScripting(Object value, ConvertorContext context) {
        // The context is not used; only the value is converted.
        return Definitions.toJavaObject(value);
    }
}
