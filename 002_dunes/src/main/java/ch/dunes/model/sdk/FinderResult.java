package ch.dunes.model.sdk;

import java.io.Serializable;
import java.util.Properties;

/**
 * An object found by a plug-in finder: its type ("module:Type"), its id in the plug-in and its
 * properties as strings.
 */
public class FinderResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    private final String id;

    /**
     * Final and returned as is by getProperties, so callers change this object's properties
     * directly.
     */
    private final Properties properties = new Properties();

    public FinderResult(String type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Id of a plug-in object that is unique over all plug-ins: its type and its id.
     */
    public static String toDunesId(String type, String id) {
        // For example, type "module:Type" and id "42" give "module:Type/42". A "/" inside the type
        // or the id is kept as it is.
        return type + "/" + id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getDunesId() {
        return toDunesId(type, id);
    }

    public Properties getProperties() {
        return properties;
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    /**
     * Sets a property; a null value removes it.
     */
    public void put(String key, String value) {
        // A null value removes the key, because Properties, being a Hashtable, does not accept
        // null values.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /**
     * The "displayName" property, else the "name" property, else the id.
     */
    public String getDisplayName() {
        String name = properties.getProperty("displayName");
        if (name == null) {
            name = properties.getProperty("name");
        }
        return name == null ? id : name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only the type and the id, not the properties. A null argument
        // gives false.
        if (!(obj instanceof FinderResult)) {
            return false;
        }
        FinderResult other = (FinderResult) obj;
        return getDunesId().equals(other.getDunesId());
    }

    @Override
    public int hashCode() {
        return getDunesId().hashCode();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
