package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "textInput": Asks for a multi-line text editor.
 */
public class TQTextInput extends TypeQualifier {

    public static final String NAME = "textInput";

    public TQTextInput() {
        // An editor hint only; passes false like the other qualifiers without a check.
        super(NAME, "string", false);
    }
}
