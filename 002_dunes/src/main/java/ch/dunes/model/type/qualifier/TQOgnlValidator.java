package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "ognlValidator": An OGNL expression whose non-empty result is the message of a problem.
 */
public class TQOgnlValidator extends TypeQualifier {

    public static final String NAME = "ognlValidator";

    public TQOgnlValidator() {
        super(NAME, "string", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // A missing result or a NullObject means there is no problem.
        if (constraint == null || constraint instanceof ch.dunes.model.type.TypeConverter.NullObject) {
            return null;
        }
        // The result's text, trimmed, is the problem message; a blank result also means no
        // problem.
        String message = constraint.toString().trim();
        return message.length() == 0 ? null : message;
    }
}
