package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "linkedEnumeration": List of values a parameter can take, computed from other parameters.
 */
public class TQLinkedEnumeration extends TypeQualifier {

    public static final String NAME = "linkedEnumeration";

    public TQLinkedEnumeration() {
        // A null value type means the value takes the type of the parameter it qualifies.
        super(NAME, null, false);
    }
}
