package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "callerParameter": Marks the parameter that receives the object an action is run on.
 */
public class TQCallerParameter extends TypeQualifier {

    public static final String NAME = "callerParameter";

    public TQCallerParameter() {
        // String value. Not a validator, so validate always passes.
        super(NAME, "string", false);
    }
}
