package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "notVisible": Hides the editor of a parameter when its value is true.
 */
public class TQNotVisibleEditor extends TypeQualifier {

    public static final String NAME = "notVisible";

    public TQNotVisibleEditor() {
        // Passes false like the other qualifiers that only steer the editor and override no check.
        super(NAME, "boolean", false);
    }
}
