package ch.dunes.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a composite type, read from its type name "CompositeType(name:type,...):TypeName".
 */
public class CompositeTypeDefinition {

    /**
     * One field of a composite type.
     */
    public static class FieldDefinition {

        public final String name;

        public final String type;

        public FieldDefinition(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    public final String typeName;

    public final List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

    private CompositeTypeDefinition(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Parses a composite type name; field types may themselves be composite or array types.
     */
    public static CompositeTypeDefinition newInstance(String type) {
        // Anything not starting with COMPOSITE_PREFIX is rejected before any parsing.
        if (!Type.isCompositeType(type)) {
            throw new IllegalArgumentException("Not a composite type : " + type);
        }
        int start = Type.COMPOSITE_PREFIX.length();
        // Depth starts at 1 because the prefix already holds the opening parenthesis; the scan
        // stops just after its matching ')', and nested parentheses in field types are skipped.
        int depth = 1;
        int end = start;
        while (end < type.length() && depth > 0) {
            char c = type.charAt(end);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            end++;
        }
        if (depth != 0) {
            throw new IllegalArgumentException("Bad composite type : " + type);
        }
        // end - 1 leaves out the closing ')', so "CompositeType(a:string,b:number):Pair" gives
        // body "a:string,b:number" and name "Pair".
        String body = type.substring(start, end - 1);
        // Without a ':' after the closing parenthesis the name is empty.
        String name = end < type.length() && type.charAt(end) == ':' ? type.substring(end + 1) : "";
        CompositeTypeDefinition def = new CompositeTypeDefinition(name);
        int level = 0;
        int from = 0;
        for (int i = 0; i <= body.length(); i++) {
            // The loop runs one step past the end with a made-up ',' so that the last field is
            // also added.
            char c = i < body.length() ? body.charAt(i) : ',';
            if (c == '(') {
                level++;
            } else if (c == ')') {
                level--;
            } else if (c == ',' && level == 0) {
                String field = body.substring(from, i).trim();
                from = i + 1;
                // Empty fields, e.g. from a trailing comma, are skipped.
                if (field.length() == 0) {
                    continue;
                }
                // Only the first colon splits, so a field type may itself hold colons, as plug-in
                // types do.
                int colon = field.indexOf(':');
                if (colon < 0) {
                    throw new IllegalArgumentException("Bad composite field : " + field);
                }
                def.fields.add(new FieldDefinition(field.substring(0, colon).trim(), field.substring(colon + 1).trim()));
            }
        }
        return def;
    }
}
