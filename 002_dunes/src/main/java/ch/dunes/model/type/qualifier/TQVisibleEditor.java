package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "visible": Shows the editor of a parameter only when its value is true.
 */
public class TQVisibleEditor extends TypeQualifier {

    public static final String NAME = "visible";

    public TQVisibleEditor() {
        // An editor hint only; passes false like the other qualifiers without a check.
        super(NAME, "boolean", false);
    }
}
