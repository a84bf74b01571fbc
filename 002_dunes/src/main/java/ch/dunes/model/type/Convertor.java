package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;

/**
 * Converts the values of one type between their string form and their object form.
 */
public interface Convertor {

    /**
     * TypeConverter.toObject never passes null here, and turns a null result into NULL_OBJECT.
     */
    Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException;

    void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException;
}
