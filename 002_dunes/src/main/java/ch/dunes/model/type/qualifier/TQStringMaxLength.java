package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "maxStringLength": A string value must not be longer than the qualifier value.
 */
public class TQStringMaxLength extends TypeQualifier {

    public static final String NAME = "maxStringLength";

    public TQStringMaxLength() {
        super(NAME, "number", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // A constraint that is not a Number, or an empty value, skips the check.
        if (!(constraint instanceof Number) || isEmpty(value)) {
            return null;
        }
        for (Object o : asArray(value)) {
            // Counts the chars of toString(); a constraint of 10.7 is cut to 10 by intValue().
            if (o != null && o.toString().length() > ((Number) constraint).intValue()) {
                return "The value must have at most " + ((Number) constraint).intValue() + " characters";
            }
        }
        return null;
    }
}
