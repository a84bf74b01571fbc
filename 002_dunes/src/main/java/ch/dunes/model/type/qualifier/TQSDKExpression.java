package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "sdkExpression": Filter expression for the plug-in objects offered to choose from.
 */
public class TQSDKExpression extends TypeQualifier {

    public static final String NAME = "sdkExpression";

    public TQSDKExpression() {
        // A string expression; passes false like the other qualifiers without a check.
        super(NAME, "string", false);
    }
}
