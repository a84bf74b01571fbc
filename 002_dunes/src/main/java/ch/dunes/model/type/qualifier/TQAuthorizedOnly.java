package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "authorizedOnly": Offers only the objects the user is authorized on.
 */
public class TQAuthorizedOnly extends TypeQualifier {

    public static final String NAME = "authorizedOnly";

    public TQAuthorizedOnly() {
        // Boolean value. Not a validator, so validate always passes.
        super(NAME, "boolean", false);
    }
}
