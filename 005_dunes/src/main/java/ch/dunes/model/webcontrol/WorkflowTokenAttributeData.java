package ch.dunes.model.webcontrol;

import java.io.Serializable;

/**
 * A value of a run as sent to web clients: name, type and value.
 */
public class WorkflowTokenAttributeData implements Serializable {

    /**
     * Kept fixed so that instances serialized before a compatible change can still be
     * deserialized.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    /**
     * The value is carried as a string whatever the type says. Nothing here converts or checks it.
     */
    private String value;

    public WorkflowTokenAttributeData() {
    }

    public WorkflowTokenAttributeData(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
