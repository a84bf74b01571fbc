package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "minNumberValue": A number value must not be below the qualifier value.
 */
public class TQMinNumberValue extends TypeQualifier {

    public static final String NAME = "minNumberValue";

    public TQMinNumberValue() {
        super(NAME, "number", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // A missing or non-Number constraint, or an empty value, passes.
        if (!(constraint instanceof Number) || isEmpty(value)) {
            return null;
        }
        for (Object o : asArray(value)) {
            // Compared as doubles, so equal passes: with min 5, the value 5 passes and 4.9 fails.
            // Non-Number elements are skipped.
            if (o instanceof Number && ((Number) o).doubleValue() < ((Number) constraint).doubleValue()) {
                return "The value must be greater than or equal to " + constraint;
            }
        }
        return null;
    }
}
