package ch.dunes.model;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;

/**
 * Builds the object URI of a server object and finds the object of a URI again.
 */
public final class URIGenerator {

    private URIGenerator() {
    }

    /**
     * The URI of an object of the given type with the given id.
     */
    public static URI toUri(String type, String id) {
        // The insertion order keeps id before the type name, so the same object always gives the
        // same URI text.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put(URI.ID_KEY, id);
        query.put(URI.DUNES_NAME_KEY, type);
        try {
            return new URI(type, query);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Unable to encode the URI of " + type + " " + id, e);
        }
    }

    /**
     * The URI of a model object, or of any object with a type ({@code getDunesObjectName()} or
     * {@code getType()}) and a {@code getId()}.
     */
    public static URI toUri(Object object) throws UnsupportedEncodingException {
        if (object == null) {
            throw new IllegalArgumentException("Cannot build the URI of null");
        }
        String type = null;
        String id;
        if (object instanceof IModelObject) {
            // For model objects the type comes from the handle; a null handle or type falls back
            // to the getters below.
            ModelObjectHandle handle = ((IModelObject) object).getObjectHandle();
            type = handle != null ? handle.getType() : null;
            id = ((IModelObject) object).getId();
        } else {
            // Without a getId method the id stays null.
            id = asString(invoke(object, "getId"));
        }
        // getDunesObjectName is tried before getType.
        if (type == null) {
            type = asString(invoke(object, "getDunesObjectName"));
        }
        if (type == null) {
            type = asString(invoke(object, "getType"));
        }
        // The id may be null, but without a type no URI is built.
        if (type == null) {
            throw new IllegalArgumentException("Cannot find the type of " + object.getClass().getName());
        }
        return toUri(type, id);
    }

    /**
     * Loads the object of the URI through the factory; null when the factory does not find it.
     */
    public static Object fromUri(URI uri, IObjectFactory factory, ConvertorContext context)
            throws RemoteException, DunesServerException {
        try {
            Object found = TypeConverter.getSharedConverter().toObject(uri.getDunesObjectName(), uri.toString(), factory, context);
            // The converter's not-found marker becomes null, so callers only test for null.
            return found instanceof NotFoundObject ? null : found;
        } catch (ConvertorException e) {
            throw new DunesServerException("Unable to load the object of " + uri, e);
        } catch (UnsupportedTypeException e) {
            throw new DunesServerException("Unsupported object type in " + uri, e);
        }
    }

    /**
     * A missing method gives null; any other failure, such as a getter that throws, becomes
     * IllegalArgumentException.
     */
    private static Object invoke(Object object, String methodName) {
        try {
            Method m = object.getClass().getMethod(methodName);
            return m.invoke(object);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to read " + methodName + " of " + object.getClass().getName(), e);
        }
    }

    private static String asString(Object value) {
        return value != null ? value.toString() : null;
    }
}
