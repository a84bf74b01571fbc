package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "sdkRootObject": Root object of the inventory tree shown to choose a plug-in object.
 */
public class TQSDKRootObject extends TypeQualifier {

    public static final String NAME = "sdkRootObject";

    public TQSDKRootObject() {
        // The only qualifier here that gives no value type (null).
        super(NAME, null, false);
    }
}
