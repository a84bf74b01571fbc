package ch.dunes.vso.sdk.scripting;

/**
 * A parameter of a scripting constructor or method: name, type and description.
 */
public class SDKParameter {

    private String name;
    private String type;
    private String description;

    /**
     * Name and type are fixed at construction; the description stays null until set.
     */
    public SDKParameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
