package ch.dunes.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on type names: arrays ("Array/elementType"), composite types
 * ("CompositeType(field:type,...):name"), plug-in types ("namespace:Type"), and the typed string
 * form "#type#value#" that carries a value together with its type name.
 */
public class Type {

    public static final String ARRAY_PREFIX = "Array";

    public static final String COMPOSITE_PREFIX = "CompositeType(";

    static final String TYPE_SEPARATOR = "#";

    /**
     * A type name and a value string, kept together without converting the value.
     */
    public static class TypeValueHolder {

        public String type;

        public String value;

        public TypeValueHolder() {
        }

        public TypeValueHolder(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return toTypedStringRepresentation(type, value);
        }
    }

    public static boolean isArray(String type) {
        if (type == null) {
            return false;
        }
        // Case is ignored, and an element type needs "/": "array/string" is an array, "Arrays" is
        // not.
        return type.equalsIgnoreCase(ARRAY_PREFIX) || type.toLowerCase().startsWith(ARRAY_PREFIX.toLowerCase() + "/");
    }

    /**
     * The type of the elements of an array type; "Any" when the array does not name it, the type
     * itself when it is no array.
     */
    public static String getElementType(String type) {
        if (!isArray(type)) {
            return type;
        }
        // "Array" and "Array/" name no element type; "Array/string" gives "string".
        if (type.length() <= ARRAY_PREFIX.length() + 1) {
            return "Any";
        }
        return type.substring(ARRAY_PREFIX.length() + 1);
    }

    public static boolean isCompositeType(String type) {
        return type != null && type.startsWith(COMPOSITE_PREFIX);
    }

    /**
     * Plug-in types are written with their module namespace, e.g. "VC:VirtualMachine".
     */
    public static boolean isPluginType(String type) {
        if (type == null || isCompositeType(type)) {
            return false;
        }
        // The element type decides, so "Array/VC:VirtualMachine" is a plug-in type.
        String t = isArray(type) ? getElementType(type) : type;
        // A colon at the start does not count.
        return t.indexOf(':') > 0;
    }

    public static String toTypedStringRepresentation(String type, String value) {
        StringBuilder sb = new StringBuilder();
        // A null value gives "#type##".
        sb.append(TYPE_SEPARATOR).append(type).append(TYPE_SEPARATOR);
        if (value != null) {
            sb.append(value);
        }
        sb.append(TYPE_SEPARATOR);
        return sb.toString();
    }

    /**
     * Reads "#type#value#"; gives null when the string is not in that form.
     */
    public static TypeValueHolder fromTypedStringRepresentation(String typed) {
        // Length 3 lets "###" through, but its type is empty and gives null below; the shortest
        // accepted form is "#a##".
        if (typed == null || typed.length() < 3 || !typed.startsWith(TYPE_SEPARATOR) || !typed.endsWith(TYPE_SEPARATOR)) {
            return null;
        }
        // The type ends at the second '#', so the value may hold '#': "#Any##number#1.0##" gives
        // type "Any" and value "#number#1.0#".
        int end = typed.indexOf(TYPE_SEPARATOR, 1);
        // Only "#type#" with no closing separator.
        if (end < 0 || end == typed.length() - 1) {
            return null;
        }
        String type = typed.substring(1, end);
        if (type.length() == 0) {
            return null;
        }
        String value = typed.substring(end + 1, typed.length() - 1);
        return new TypeValueHolder(type, value);
    }

    /**
     * Splits content at each separator that is not inside a nested array ("#{" ... "}#") or
     * properties ("#[#" ... "#]#") value.
     */
    static List<String> splitTopLevel(String content, String separator) {
        List<String> parts = new ArrayList<String>();
        // Empty content gives no parts at all, not one empty part.
        if (content == null || content.length() == 0) {
            return parts;
        }
        int depth = 0;
        int start = 0;
        int i = 0;
        while (i < content.length()) {
            // Markers are tested before the separator and skipped whole, so their '#' characters
            // are never taken as part of a separator.
            if (content.startsWith(PropertiesConvertor.START, i)) {
                depth++;
                i += PropertiesConvertor.START.length();
            } else if (content.startsWith(PropertiesConvertor.END, i)) {
                depth--;
                i += PropertiesConvertor.END.length();
            } else if (content.startsWith(ArrayConvertor.START, i)) {
                depth++;
                i += ArrayConvertor.START.length();
            } else if (content.startsWith(ArrayConvertor.END, i)) {
                depth--;
                i += ArrayConvertor.END.length();
            } else if (depth == 0 && content.startsWith(separator, i)) {
                parts.add(content.substring(start, i));
                i += separator.length();
                start = i;
            } else {
                i++;
            }
        }
        // The last part is always added, so "a#+#" gives "a" and "".
        parts.add(content.substring(start));
        return parts;
    }
}
