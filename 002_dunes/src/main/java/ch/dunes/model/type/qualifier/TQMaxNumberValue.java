package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "maxNumberValue": A number value must not be above the qualifier value.
 */
public class TQMaxNumberValue extends TypeQualifier {

    public static final String NAME = "maxNumberValue";

    public TQMaxNumberValue() {
        super(NAME, "number", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // A missing or non-Number constraint, or an empty value, passes.
        if (!(constraint instanceof Number) || isEmpty(value)) {
            return null;
        }
        for (Object o : asArray(value)) {
            // Compared as doubles, so equal passes: with max 10, the value 10 passes and 10.5
            // fails. Non-Number elements are skipped.
            if (o instanceof Number && ((Number) o).doubleValue() > ((Number) constraint).doubleValue()) {
                return "The value must be lower than or equal to " + constraint;
            }
        }
        return null;
    }
}
