package ch.dunes.model.client;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * A server message other than an object change: its type, its properties and its object.
 */
public class VSOFactoryMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int type;

    private final Map<String, Object> properties;

    private final Serializable object;

    public VSOFactoryMessage(int type, Map<String, Object> properties, Serializable object) {
        this.type = type;
        // Wraps rather than copies, so later changes to the caller's map still show here; a null
        // map throws NullPointerException.
        this.properties = Collections.unmodifiableMap(properties);
        this.object = object;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null both for an absent name and for a name mapped to null.
     */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Serializable getObject() {
        return object;
    }
}
