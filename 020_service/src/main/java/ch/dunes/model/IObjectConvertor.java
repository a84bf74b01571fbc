package ch.dunes.model;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * Converts objects to and from their string form.
 */
public interface IObjectConvertor {

    /**
     * The string form prefixed with the object's type.
     */
    String toTypedString(Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException;

    String toString(String type, Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException;

    /**
     * NumberFormatException is unchecked yet declared, so number text that does not parse can
     * escape as it rather than as ConvertorException.
     */
    Object toObject(String type, String value, IObjectFactory factory, ConvertorContext cxt) throws ConvertorException,
            NumberFormatException, UnsupportedTypeException;
}
