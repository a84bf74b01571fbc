package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "webRendering": Name of the web component that renders the editor of a parameter.
 */
public class TQWebRendering extends TypeQualifier {

    public static final String NAME = "webRendering";

    public TQWebRendering() {
        // A string component name; passes false like the other qualifiers without a check.
        super(NAME, "string", false);
    }
}
