package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "regexp": A string value must match the regular expression.
 */
public class TQRegexp extends TypeQualifier {

    public static final String NAME = "regexp";

    public TQRegexp() {
        super(NAME, "string", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // With no expression or an empty value there is nothing to check.
        if (constraint == null || isEmpty(value)) {
            return null;
        }
        // The whole string must match, not just a part of it: "[0-9]+" refuses "12a".
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(constraint.toString());
        // Each element from asArray is checked; null elements are skipped and the first mismatch
        // is reported.
        for (Object o : asArray(value)) {
            if (o != null && !pattern.matcher(o.toString()).matches()) {
                return "The value '" + o + "' does not match the expression " + constraint;
            }
        }
        return null;
    }
}
