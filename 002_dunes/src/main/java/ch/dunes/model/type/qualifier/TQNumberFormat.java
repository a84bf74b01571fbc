package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "numberFormat": Decimal format pattern used to show a number.
 */
public class TQNumberFormat extends TypeQualifier {

    public static final String NAME = "numberFormat";

    public TQNumberFormat() {
        // A string pattern; passes false like the other qualifiers without a check.
        super(NAME, "string", false);
    }
}
