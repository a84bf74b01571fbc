package ch.dunes.scripting.server.script;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ch.dunes.model.CustomProperty;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.URI;

/**
 * Custom properties of objects for scripts: a property belongs to an owner, named by the id and
 * type of the owner's URI, and has a key.
 */
final class CustomPropertyHelper {

    private static final String TYPE = CustomProperty.DUNES_OBJECT_NAME;

    private CustomPropertyHelper() {
    }

    /**
     * The owner of custom properties: the id and type of an object.
     */
    static final class Holder {
        final String id;
        final String type;

        Holder(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /**
     * The owner for the given object, from its URI.
     *
     * @throws UnsupportedEncodingException when the object has no URI
     */
    static Holder createHolder(Object target) throws UnsupportedEncodingException {
        URI uri = URIGenerator.toUri(target);
        if (uri == null) {
            // This checked exception type signals that the object has no URI.
            throw new UnsupportedEncodingException("No URI for " + target);
        }
        // These two values are matched against ownerId and ownerType in the queries below.
        return new Holder(uri.getId(), uri.getDunesObjectName());
    }

    /**
     * Loads every property of the owner and scans them. With duplicate keys the first one found
     * wins, and no match gives null. The key must not be null.
     */
    static CustomProperty fetchCustomProperty(IVSOFactoryClient factory, Holder holder, String key) throws Exception {
        for (CustomProperty property : getAllCustomPropertyForObject(factory, holder)) {
            if (key.equals(property.getKey())) {
                return property;
            }
        }
        return null;
    }

    static List<CustomProperty> getAllCustomPropertyForObject(IVSOFactoryClient factory, Holder holder) throws Exception {
        return find(factory, new DunesQuery(new QueryAnd(new QueryExpressionEqual("ownerId", holder.id),
                new QueryExpressionEqual("ownerType", holder.type))));
    }

    static List<CustomProperty> getAllCustomPropertyForType(IVSOFactoryClient factory, String type) throws Exception {
        return find(factory, new DunesQuery(new QueryExpressionEqual("ownerType", type)));
    }

    /**
     * Keys come in query order and may repeat when an owner has the same key twice.
     */
    static List<String> getAllKeys(IVSOFactoryClient factory, Holder holder) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (CustomProperty property : getAllCustomPropertyForObject(factory, holder)) {
            keys.add(property.getKey());
        }
        return keys;
    }

    /**
     * The owners of the properties with the given key.
     */
    static Vector<Object> getObjectsWithCustomPropertyKey(IVSOFactoryClient factory, String key) throws Exception {
        Vector<Object> objects = new Vector<Object>();
        for (CustomProperty property : find(factory, new DunesQuery(new QueryExpressionEqual("key", key)))) {
            // Owners that no longer resolve are left out, so the result can be shorter than the
            // number of properties found.
            Object owner = factory.findDunesObjectForId(property.getOwnerType(), property.getOwnerId());
            if (owner != null) {
                objects.add(owner);
            }
        }
        return objects;
    }

    /**
     * The URIs (as strings) of the owners of the properties with the given key.
     */
    static Object[] getObjectsURIWithCustomPropertyKey(IVSOFactoryClient factory, String key) throws Exception {
        List<String> uris = new ArrayList<String>();
        for (CustomProperty property : find(factory, new DunesQuery(new QueryExpressionEqual("key", key)))) {
            // No lookup is made here, so a URI is listed even when its owner no longer exists.
            uris.add(URIGenerator.toUri(property.getOwnerType(), property.getOwnerId()).toString());
        }
        return uris.toArray();
    }

    private static List<CustomProperty> find(IVSOFactoryClient factory, DunesQuery query) throws Exception {
        List<CustomProperty> result = new ArrayList<CustomProperty>();
        DunesQueryResult found = factory.findForQuery(TYPE, query);
        // A null result or a null element list gives an empty list. Elements of any other type are
        // dropped.
        if (found != null && found.getElements() != null) {
            for (Object element : found.getElements()) {
                if (element instanceof CustomProperty) {
                    result.add((CustomProperty) element);
                }
            }
        }
        return result;
    }
}
