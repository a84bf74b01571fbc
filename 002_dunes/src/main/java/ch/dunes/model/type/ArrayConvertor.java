package ch.dunes.model.type;

import ch.dunes.model.IObjectConvertor;
import ch.dunes.model.IObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Convertor of arrays. An array is written "#{" + its typed elements ("#type#value#") separated
 * by ";" + "}#", e.g. "#{#string#a#;#number#1.0#}#". Elements are read and written through an
 * {@link IObjectConvertor}, by default the shared {@link TypeConverter}.
 */
public class ArrayConvertor implements Convertor, Displayable {

    static final String START = "#{";

    static final String END = "}#";

    static final String SEPARATOR = ";";

    static final String NULL_VALUE = "__NULL__";

    private final IObjectConvertor convertor;

    private final String elementType;

    public ArrayConvertor() {
        // The shared converter, with no fixed element type, so each element is written with its
        // own type.
        this(new TypeConverter.SharedObjectConvertor(), null);
    }

    public ArrayConvertor(IObjectConvertor convertor, String elementType) {
        this.convertor = convertor;
        this.elementType = elementType;
    }

    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        try {
            return new ArrayReader(factory, convertor).read(value, context);
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unable to convert Array, unknown type : " + e.getType(), e);
        }
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
        Object[] array = toArray(value);
        try {
            // A null context gets a fresh one, so addReference always has a context.
            new ArrayWriter(convertor, elementType).write(array, buffer, context == null ? new ConvertorContext() : context, value);
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unable to convert Array, unknown type : " + e.getType(), e);
        }
    }

    @Override
    public String toDisplayValue(String value) {
        try {
            // Remote mode with no factory, so no server object is fetched. Text that cannot be
            // read is shown as it is.
            return toDisplayValue(toObject(value, null, new ConvertorContext(ConvertorContext.Mode.Remote)));
        } catch (ConvertorException e) {
            return value;
        }
    }

    /**
     * Display values of the elements separated by commas, within brackets.
     */
    @Override
    public String toDisplayValue(Object value) {
        Object[] array = toArray(value);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(TypeConverter.getSharedConverter().toDisplayValue(array[i]));
        }
        sb.append("]");
        return sb.toString();
    }

    private static Object[] toArray(Object value) {
        // Null gives an empty array, so a null value is written as "#{}#" and read back as an
        // empty array, not null.
        if (value == null || value instanceof TypeConverter.NullObject) {
            return new Object[0];
        }
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).toArray();
        }
        // Primitive arrays are boxed one element at a time. Any other single value becomes a
        // one-element array.
        if (value.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(value);
            Object[] ret = new Object[length];
            for (int i = 0; i < length; i++) {
                ret[i] = java.lang.reflect.Array.get(value, i);
            }
            return ret;
        }
        return new Object[] { value };
    }

    /**
     * Reads the string form of an array into an Object[].
     */
    public static class ArrayReader {

        private final IObjectFactory factory;

        private final IObjectConvertor convertor;

        public ArrayReader(IObjectFactory factory, IObjectConvertor convertor) {
            this.factory = factory;
            this.convertor = convertor;
        }

        public Object read(String value, ConvertorContext context) throws ConvertorException, UnsupportedTypeException {
            // Only the whole marker "__NULL__" gives null. An empty string gives an empty array.
            if (value == null || NULL_VALUE.equals(value)) {
                return null;
            }
            String v = value.trim();
            if (v.length() == 0) {
                return new Object[0];
            }
            // The length check keeps the substring below within bounds.
            if (!v.startsWith(START) || !v.endsWith(END) || v.length() < START.length() + END.length()) {
                throw new ConvertorException("Bad array format : " + value);
            }
            String content = v.substring(START.length(), v.length() - END.length());
            // Splitting on "#;#" removes the "#" on each side of a separator. For example,
            // "#string#a#;#number#1.0#" gives "#string#a" and "number#1.0#". The "#" is added back
            // below, so each part becomes "#type#value#" again.
            List<String> parts = Type.splitTopLevel(content, "#" + SEPARATOR + "#");
            List<Object> ret = new ArrayList<Object>();
            for (int i = 0; i < parts.size(); i++) {
                String part = parts.get(i);
                // An empty content, as in "#{}#", gives no element.
                if (part.length() == 0 && parts.size() == 1) {
                    break;
                }
                if (i > 0) {
                    part = "#" + part;
                }
                if (i < parts.size() - 1) {
                    part = part + "#";
                }
                Type.TypeValueHolder holder = Type.fromTypedStringRepresentation(part);
                if (holder == null) {
                    throw new ConvertorException("Bad array element format : " + part);
                }
                // An element holding the marker is null, whatever its declared type.
                if (NULL_VALUE.equals(holder.value)) {
                    ret.add(null);
                } else {
                    ret.add(convertor.toObject(holder.type, holder.value, factory, context));
                }
            }
            return ret.toArray();
        }
    }

    /**
     * Writes an array in its string form; each element is registered in the context as a part of
     * the owner before it is written.
     */
    public static class ArrayWriter {

        private final IObjectConvertor convertor;

        private final String elementType;

        public ArrayWriter(IObjectConvertor convertor, String elementType) {
            this.convertor = convertor;
            this.elementType = elementType;
        }

        public void write(Object[] array, StringBuffer buffer, ConvertorContext context, Object owner) throws ConvertorException,
                UnsupportedTypeException {
            buffer.append(START);
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    buffer.append(SEPARATOR);
                }
                Object element = array[i];
                if (element == null || element instanceof TypeConverter.NullObject) {
                    // A null element is written with the fixed element type, or with "Any" when
                    // there is none.
                    buffer.append(Type.toTypedStringRepresentation(elementType == null ? "Any" : elementType, NULL_VALUE));
                    continue;
                }
                // The element is registered as part of the owner before it is written, so that the
                // context knows the reference while the element is being converted.
                context.addReference(element, owner);
                // "Any" matches in any case. With it, as with no type at all, each element carries
                // its own type; otherwise every element is declared with the fixed type.
                if (elementType == null || "Any".equalsIgnoreCase(elementType)) {
                    buffer.append(convertor.toTypedString(element, context));
                } else {
                    buffer.append(Type.toTypedStringRepresentation(elementType, convertor.toString(elementType, element, context)));
                }
            }
            buffer.append(END);
        }
    }
}
