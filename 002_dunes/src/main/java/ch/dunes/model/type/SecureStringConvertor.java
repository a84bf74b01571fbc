package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;

/**
 * Convertor of SecureString values: the string is kept as it is, but never shown to the user.
 */
public class SecureStringConvertor implements Convertor, Displayable {

    private static final String MASK = "********";

    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) {
        // Kept as given; only the display texts are masked.
        return value;
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) {
        if (value != null && !(value instanceof TypeConverter.NullObject)) {
            buffer.append(value.toString());
        }
    }

    @Override
    public String toDisplayValue(String value) {
        // An empty value shows as empty, so the user sees no value is set; a set value always
        // shows the same mask whatever its length.
        return (value == null || value.length() == 0) ? "" : MASK;
    }

    @Override
    public String toDisplayValue(Object value) {
        return (value == null || value instanceof TypeConverter.NullObject) ? "" : MASK;
    }
}
