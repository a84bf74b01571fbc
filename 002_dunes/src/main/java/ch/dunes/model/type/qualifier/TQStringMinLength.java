package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "minStringLength": A string value must be at least as long as the qualifier value.
 */
public class TQStringMinLength extends TypeQualifier {

    public static final String NAME = "minStringLength";

    public TQStringMinLength() {
        // A number constraint; overrides check, so it passes true.
        super(NAME, "number", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // A constraint that is not a Number, or an empty value, skips the check.
        if (!(constraint instanceof Number) || isEmpty(value)) {
            return null;
        }
        for (Object o : asArray(value)) {
            // Counts the chars of toString(); a constraint of 3.9 is cut to 3 by intValue().
            if (o != null && o.toString().length() < ((Number) constraint).intValue()) {
                return "The value must have at least " + ((Number) constraint).intValue() + " characters";
            }
        }
        return null;
    }
}
