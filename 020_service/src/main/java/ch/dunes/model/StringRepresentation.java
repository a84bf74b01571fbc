package ch.dunes.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * A value in its string form with its type name, as passed between clients and the server (action
 * arguments and results, web page parameters). It turns back into the object through a factory.
 */
public class StringRepresentation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * UTF-8 is always present in Java, so the encoding exceptions below are rethrown unchecked.
     */
    private static final String ENCODING = "UTF-8";

    private final String type;
    private final String stringValue;
    /**
     * Transient: after deserialization only the string form is left, and the object is read again
     * on demand.
     */
    private transient Object objectValue;

    public StringRepresentation(String type, String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * The string form of the object, with the type that best matches it.
     */
    public StringRepresentation(Object object) throws UnsupportedTypeException, ConvertorException {
        // The type comes from the shared converter; an unsupported object throws before any field
        // is set.
        this(object, TypeConverter.getSharedConverter().getBestMatchingTypeForObject(object));
    }

    /**
     * The string form of the object as the given type.
     */
    public StringRepresentation(Object object, String type) throws UnsupportedTypeException, ConvertorException {
        this.type = type;
        StringBuffer buffer = new StringBuffer();
        TypeConverter.getSharedConverter().toString(buffer, type, object, new ConvertorContext());
        this.stringValue = buffer.toString();
        // Kept, so a later fetch returns this object without going through a factory.
        this.objectValue = object;
    }

    public String getType() {
        return type;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * The object, read through the factory.
     */
    public Object getObjectValue(IObjectFactory factory) throws UnsupportedTypeException, ConvertorException {
        return fetchObjectValue(factory, new ConvertorContext());
    }

    /**
     * The object, read through the factory in the given context; it is kept for the next calls.
     */
    public Object fetchObjectValue(IObjectFactory factory, ConvertorContext context) throws UnsupportedTypeException,
            ConvertorException {
        // Read once, then cached; later factories and contexts are ignored. A null string always
        // gives null, and a null result is read again on the next call.
        if (objectValue == null && stringValue != null) {
            objectValue = TypeConverter.getSharedConverter().toObject(type, stringValue, factory, context);
        }
        return objectValue;
    }

    /**
     * This value as one URL parameter (read back by {@link #getFromUrlParameter(String)}).
     */
    public String toParam() {
        try {
            // The whole typed form is encoded so it travels as a single parameter.
            return URLEncoder.encode(Type.toTypedStringRepresentation(type, stringValue), ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a value written by {@link #toParam()}.
     *
     * @throws ConvertorException when the parameter is not such a value
     */
    public static StringRepresentation getFromUrlParameter(String param) throws ConvertorException {
        if (param == null) {
            throw new ConvertorException("No value");
        }
        String decoded;
        try {
            decoded = URLDecoder.decode(param, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Null means the decoded text is not in typed form.
        Type.TypeValueHolder holder = Type.fromTypedStringRepresentation(decoded);
        if (holder == null) {
            throw new ConvertorException("Not a typed value: " + param);
        }
        return new StringRepresentation(holder.type, holder.value);
    }

    /**
     * Reads a value written by {@link #toParam()}, or else takes the text as the string form of a
     * value of the given type.
     */
    public static StringRepresentation getFromUrlParameterOrStringValue(String type, String value,
            IObjectFactory factory) {
        if (value != null) {
            try {
                // Bad % escapes make the decoder throw IllegalArgumentException; that text, and
                // decoded text not in typed form, is kept raw below.
                Type.TypeValueHolder holder = Type.fromTypedStringRepresentation(URLDecoder.decode(value, ENCODING));
                if (holder != null) {
                    return new StringRepresentation(holder.type, holder.value);
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                // not URL-encoded: taken as a plain value below
            }
        }
        // The raw value is used as given, not decoded; a null value gives a null string form.
        return new StringRepresentation(type, value);
    }

    @Override
    public String toString() {
        return Type.toTypedStringRepresentation(type, stringValue);
    }
}
