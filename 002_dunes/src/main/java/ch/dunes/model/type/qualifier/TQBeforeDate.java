package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "beforeDate": A date value must be before the qualifier date.
 */
public class TQBeforeDate extends TypeQualifier {

    public static final String NAME = "beforeDate";

    public TQBeforeDate() {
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
            if (o instanceof java.util.Date && !((java.util.Date) o).before((java.util.Date) constraint)) {
                return "The date must be before " + constraint;
            }
        }
        return null;
    }
}
