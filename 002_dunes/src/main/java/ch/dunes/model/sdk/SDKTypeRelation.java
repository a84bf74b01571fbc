package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * A named relation from a plug-in type to the objects of another type.
 */
public class SDKTypeRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String displayName;

    /**
     * The type of the related objects, not of the type that owns the relation.
     */
    private final String type;

    public SDKTypeRelation(String name, String displayName, String type) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // The name stands in while no display name is given.
        return displayName == null ? name : displayName;
    }

    public String getType() {
        return type;
    }
}
