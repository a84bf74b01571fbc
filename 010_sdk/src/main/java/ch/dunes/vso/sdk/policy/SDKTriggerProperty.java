package ch.dunes.vso.sdk.policy;

/**
 * A property of a trigger declared in the plug-in descriptor.
 */
public class SDKTriggerProperty {

    private String name;
    private String type;
    private String displayName;
    private String description;

    /**
     * Name and type are fixed at construction. Display name and description are optional and stay
     * null until set, so readers must allow null.
     */
    public SDKTriggerProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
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
}
