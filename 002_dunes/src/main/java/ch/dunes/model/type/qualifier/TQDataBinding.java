package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "dataBinding": Binds the value of a parameter to an expression over the other parameters.
 */
public class TQDataBinding extends TypeQualifier {

    public static final String NAME = "dataBinding";

    public TQDataBinding() {
        // A null value type means the value takes the type of the qualified parameter.
        super(NAME, null, false);
    }
}
