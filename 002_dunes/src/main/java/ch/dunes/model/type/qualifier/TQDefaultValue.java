package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "defaultValue": Default value of a parameter.
 */
public class TQDefaultValue extends TypeQualifier {

    public static final String NAME = "defaultValue";

    public TQDefaultValue() {
        // A null value type means the value takes the type of the qualified parameter.
        super(NAME, null, false);
    }
}
