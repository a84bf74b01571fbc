package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "sameValues": When the qualifier value is false an array value must not hold the same value twice.
 */
public class TQSameValues extends TypeQualifier {

    public static final String NAME = "sameValues";

    public TQSameValues() {
        super(NAME, "boolean", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // Only an explicit false turns the check on; true, null or a value that is not an array
        // passes.
        if (!Boolean.FALSE.equals(constraint) || !(value instanceof Object[])) {
            return null;
        }
        // Duplicates are found by equals and hashCode; nulls are skipped, so several nulls pass.
        java.util.Set<Object> seen = new java.util.HashSet<Object>();
        for (Object o : (Object[]) value) {
            if (o != null && !seen.add(o)) {
                return "The value '" + o + "' is given more than once";
            }
        }
        return null;
    }
}
