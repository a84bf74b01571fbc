package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "selectAs": How a plug-in object is chosen: "tree", "list" or "drop-down".
 */
public class TQSDKSelectAs extends TypeQualifier {

    public static final String NAME = "selectAs";

    public TQSDKSelectAs() {
        // A string naming the choice style; no check is made on it.
        super(NAME, "string", false);
    }
}
