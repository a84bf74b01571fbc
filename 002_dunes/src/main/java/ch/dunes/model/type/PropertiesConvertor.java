package ch.dunes.model.type;

import ch.dunes.model.IObjectConvertor;
import ch.dunes.model.IObjectFactory;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Convertor of Properties (a Hashtable of named values). The string form is
 * "#[#" key "#=#" type "#" value, pairs separated by "#+#", then "#]#"; e.g. a=1 as a number gives
 * "#[#a#=#number#1.0#]#".
 */
public class PropertiesConvertor implements Convertor, Displayable {

    static final String START = "#[#";

    static final String END = "#]#";

    static final String EQUAL = "#=#";

    static final String SEP = "#+#";

    static final String TYPESEP = "#";

    static final String NULL_VALUE = "__NULL__";

    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        try {
            // Each value is read by its own type name through the shared converter.
            return new PropertiesReader(factory, new TypeConverter.SharedObjectConvertor()).read(value, context);
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unable to convert Properties, unknown type : " + e.getType(), e);
        }
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
        // Any value that is not a Map is written as NULL_VALUE, which read gives back as null, not
        // as an empty table.
        if (!(value instanceof Map)) {
            buffer.append(NULL_VALUE);
            return;
        }
        // A fresh context when none is given, so cycle checks still run.
        ConvertorContext ctx = context == null ? new ConvertorContext() : context;
        TypeConverter converter = TypeConverter.getSharedConverter();
        Map<?, ?> map = (Map<?, ?>) value;
        buffer.append(START);
        boolean first = true;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!first) {
                buffer.append(SEP);
            }
            first = false;
            Object object = entry.getValue();
            // The map is recorded as the container of each value, so a map that holds itself,
            // directly or through nested values, raises a ConvertorException instead of recursing
            // without end.
            ctx.addReference(object, value);
            // Values of no known type get "Any"; the Any convertor then refuses to write them.
            String type = converter.getBestMatchingTypeForObjectSafe(object);
            buffer.append(entry.getKey());
            buffer.append(EQUAL);
            buffer.append(type).append(TYPESEP);
            // A null entry is written as NULL_VALUE, and read leaves it out, so it is dropped on a
            // round trip.
            if (object == null || object instanceof TypeConverter.NullObject) {
                buffer.append(NULL_VALUE);
            } else {
                try {
                    converter.toString(buffer, type, object, ctx);
                } catch (UnsupportedTypeException e) {
                    throw new ConvertorException("Unable to convert Properties, unknown type : " + e.getType(), e);
                }
            }
        }
        buffer.append(END);
    }

    @Override
    public String toDisplayValue(String value) {
        return "Properties";
    }

    @Override
    public String toDisplayValue(Object value) {
        return "Properties";
    }

    /**
     * Reads the string form of Properties into a Hashtable; each value is read by its own type
     * through the given convertor.
     */
    public static class PropertiesReader {

        private final IObjectFactory factory;

        private final IObjectConvertor convertor;

        public PropertiesReader(IObjectFactory factory, IObjectConvertor convertor) {
            this.factory = factory;
            this.convertor = convertor;
        }

        public Object read(String value, ConvertorContext context) throws ConvertorException, UnsupportedTypeException {
            // The NULL_VALUE marker reads back as null, not as an empty table.
            if (value == null || NULL_VALUE.equals(value)) {
                return null;
            }
            String v = value.trim();
            Hashtable<String, Object> table = new Hashtable<String, Object>();
            // A blank string gives an empty table.
            if (v.length() == 0) {
                return table;
            }
            // The length check catches strings where the markers overlap: "#[#]#" starts and ends
            // right but has 5 characters, fewer than the 6 of both markers.
            if (!v.startsWith(START) || !v.endsWith(END) || v.length() < START.length() + END.length()) {
                throw new ConvertorException("Bad properties format : " + value);
            }
            String content = v.substring(START.length(), v.length() - END.length());
            if (content.length() == 0) {
                return table;
            }
            // Separators inside nested arrays or properties do not split the outer entries.
            List<String> pairs = Type.splitTopLevel(content, SEP);
            for (String pair : pairs) {
                // The first "#=#" ends the key, so a key can not hold it.
                int eq = pair.indexOf(EQUAL);
                if (eq < 0) {
                    throw new ConvertorException("Bad properties entry : " + pair);
                }
                String key = pair.substring(0, eq);
                String rest = pair.substring(eq + EQUAL.length());
                // The first "#" after "#=#" ends the type name, so the type name can not hold "#",
                // but the value can.
                int sep = rest.indexOf(TYPESEP);
                if (sep < 0) {
                    throw new ConvertorException("Bad properties entry : " + pair);
                }
                String type = rest.substring(0, sep);
                String str = rest.substring(sep + TYPESEP.length());
                Object object = NULL_VALUE.equals(str) ? null : convertor.toObject(type, str, factory, context);
                // Values read as null are left out, as Hashtable refuses null values.
                if (object != null) {
                    table.put(key, object);
                }
            }
            return table;
        }
    }
}
