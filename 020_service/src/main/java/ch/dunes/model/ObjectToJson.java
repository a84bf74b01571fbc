package ch.dunes.model;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * Writes values as JSON text: strings, numbers, booleans, dates (ISO 8601 text), lists, arrays and
 * maps as such; any other object as {"type", "value", "displayValue"} with its type name, its
 * string form and its display text.
 */
public class ObjectToJson {

    public String convertToJson(Object object) throws ConvertorException {
        StringBuilder sb = new StringBuilder();
        write(sb, object);
        return sb.toString();
    }

    private void write(StringBuilder sb, Object value) throws ConvertorException {
        // The converter's null marker is written as JSON null, the same as a Java null.
        if (value == null || value instanceof TypeConverter.NullObject) {
            sb.append("null");
        } else if (value instanceof String || value instanceof Character) {
            quote(sb, value.toString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value.toString());
        } else if (value instanceof Date) {
            // A new formatter for each date, since SimpleDateFormat keeps state between calls;
            // times are in UTC with a literal Z suffix.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            quote(sb, iso.format((Date) value));
        } else if (value instanceof Map) {
            sb.append('{');
            Iterator<?> it = ((Map<?, ?>) value).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                // Keys go through String.valueOf, so a null key becomes "null" and keys with the
                // same string form repeat in the output.
                quote(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                write(sb, entry.getValue());
                // A comma only goes between entries, so an empty map gives {} and an empty list
                // gives [].
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) value).iterator();
            while (it.hasNext()) {
                write(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else if (value.getClass().isArray()) {
            sb.append('[');
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, Array.get(value, i));
            }
            sb.append(']');
        } else {
            // Any other object needs a type the shared converter supports, or it fails with
            // ConvertorException.
            TypeConverter converter = TypeConverter.getSharedConverter();
            String type = converter.getBestMatchingTypeForObject(value);
            StringBuffer buffer = new StringBuffer();
            try {
                converter.toString(buffer, type, value, new ConvertorContext());
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unsupported type '" + type + "'", e);
            }
            sb.append("{\"type\":");
            quote(sb, type);
            sb.append(",\"value\":");
            quote(sb, buffer.toString());
            sb.append(",\"displayValue\":");
            quote(sb, converter.toDisplayValue(value));
            sb.append('}');
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        // A null string is written as "" and not as null.
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        sb.append('"');
    }
}
