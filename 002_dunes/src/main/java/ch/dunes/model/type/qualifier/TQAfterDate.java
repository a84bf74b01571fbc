package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "afterDate": A date value must be after the qualifier date.
 */
public class TQAfterDate extends TypeQualifier {

    public static final String NAME = "afterDate";

    public TQAfterDate() {
        super(NAME, "Date", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // A missing or non-Date constraint, or an empty value, passes.
        if (!(constraint instanceof java.util.Date) || isEmpty(value)) {
            return null;
        }
        for (Object o : asArray(value)) {
            // The comparison is strict: a date equal to the constraint fails. Non-Date elements
            // are skipped.
            if (o instanceof java.util.Date && !((java.util.Date) o).after((java.util.Date) constraint)) {
                return "The date must be after " + constraint;
            }
        }
        return null;
    }
}
