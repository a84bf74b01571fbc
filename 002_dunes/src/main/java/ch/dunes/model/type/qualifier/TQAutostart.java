package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "autostart": Starts the workflow without showing its form when it needs no input.
 */
public class TQAutostart extends TypeQualifier {

    public static final String NAME = "autostart";

    public TQAutostart() {
        // Boolean value. Not a validator, so validate always passes.
        super(NAME, "boolean", false);
    }
}
