package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "mandatory": The parameter must have a value when the qualifier value is true.
 */
public class TQMandatory extends TypeQualifier {

    public static final String NAME = "mandatory";

    public TQMandatory() {
        super(NAME, "boolean", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // Only Boolean.TRUE enforces the rule. A null or false constraint passes. An empty string
        // or empty array fails.
        if (Boolean.TRUE.equals(constraint) && isEmpty(value)) {
            return "A value is required";
        }
        return null;
    }
}
