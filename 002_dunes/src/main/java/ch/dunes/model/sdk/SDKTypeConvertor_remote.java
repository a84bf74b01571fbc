package ch.dunes.model.sdk;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.util.URI;

/**
 * Convertor of plug-in objects on the client side: the string form is the object URI, and the
 * object is fetched from the server through the factory.
 */
public class SDKTypeConvertor_remote implements Convertor {

    public SDKTypeConvertor_remote() {
    }

    /**
     * Reads an object URI; an object the server does not find gives a NotFoundObject that keeps
     * the string.
     */
    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        // A null string stays null and never reaches the server.
        if (value == null) {
            return null;
        }
        try {
            // The URI gives both the type name and the id of the object.
            URI uri = new URI(value);
            String type = uri.getDunesObjectName();
            String id = uri.getId();
            // The factory must be an IVSOFactory. Any failure here, including a wrong factory
            // class, is rethrown as a ConvertorException.
            Object found = ((IVSOFactory) factory).findForId(type, id, context);
            if (found == null) {
                // Keeps the original string so that toString writes it back unchanged (see below).
                return new NotFoundObject(type, value);
            }
            return found;
        } catch (Exception e) {
            throw new ConvertorException("Unable to get plug-in object for '" + value + "' : " + e.getMessage(), e);
        }
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
        // A missing object is written back as the very string it was read from.
        if (value instanceof NotFoundObject) {
            buffer.append(((NotFoundObject) value).getOriginalStringRepresentation());
            return;
        }
        // Null is not a FinderResult either, so a null value also fails here.
        if (!(value instanceof FinderResult)) {
            throw new ConvertorException("Not a plug-in object : " + value);
        }
        try {
            buffer.append(URIGenerator.toUri((FinderResult) value).toString());
        } catch (Exception e) {
            throw new ConvertorException("Unable to write the URI of " + value + " : " + e.getMessage(), e);
        }
    }
}
