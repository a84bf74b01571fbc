package ch.dunes.vso.sdk.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A finder declared by a plug-in at run time: its type, id accessor, scripting class and properties.
 */
public class SDKRuntimeFinderDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String idAccessor;
    private String scriptName;
    private String description;
    /**
     * Starts as an empty list. getProperties returns the live list, so adding through it works
     * like addProperty.
     */
    private List<SDKFinderProperty> properties = new ArrayList<SDKFinderProperty>();

    public SDKRuntimeFinderDefinition() {
    }

    /**
     * scriptName and description stay null with this constructor.
     */
    public SDKRuntimeFinderDefinition(String type, String idAccessor) {
        this.type = type;
        this.idAccessor = idAccessor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdAccessor() {
        return idAccessor;
    }

    public void setIdAccessor(String idAccessor) {
        this.idAccessor = idAccessor;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SDKFinderProperty> getProperties() {
        return properties;
    }

    public void addProperty(SDKFinderProperty property) {
        // Adds without checking for null or for properties already in the list.
        properties.add(property);
    }
}
