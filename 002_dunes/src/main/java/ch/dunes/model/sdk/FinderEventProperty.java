package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * A property carried by a plug-in event.
 */
public class FinderEventProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction. It is also the display name while none is set.
     */
    private final String name;

    private String displayName;

    private String description;

    private String type;

    public FinderEventProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // The name stands in until a display name is set.
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
