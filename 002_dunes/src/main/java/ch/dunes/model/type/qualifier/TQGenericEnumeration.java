package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "genericEnumeration": Fixed list of values a parameter can take.
 */
public class TQGenericEnumeration extends TypeQualifier {

    public static final String NAME = "genericEnumeration";

    public TQGenericEnumeration() {
        // A null value type means the value takes the type of the qualified parameter.
        super(NAME, null, false);
    }
}
