package ch.dunes.model.webcontrol;

import java.io.Serializable;

/**
 * A workflow parameter as sent to web clients: name and type.
 */
public class WorkflowParameterData implements Serializable {

    /**
     * Kept fixed so that instances serialized before a compatible change can still be
     * deserialized.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;

    public WorkflowParameterData() {
    }

    public WorkflowParameterData(String name, String type) {
        this.name = name;
        this.type = type;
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

}
