package ch.dunes.model.webcontrol;

import java.io.Serializable;

/**
 * A workflow as sent to web clients: its properties and parameters.
 */
public class WorkflowData implements Serializable {

    /**
     * Kept fixed so that instances serialized before a compatible change can still be
     * deserialized.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * The three arrays are stored and returned as given, never copied. Changes made by a caller to
     * an array show up in this object.
     */
    private WorkflowParameterData[] attributes;
    private WorkflowParameterData[] inParameters;
    private WorkflowParameterData[] outParameters;

    public WorkflowData() {
    }

    /**
     * Keeps the given array references as they are. Nothing is checked or copied.
     */
    public WorkflowData(String id, String name, String description, WorkflowParameterData[] attributes,
            WorkflowParameterData[] inParameters, WorkflowParameterData[] outParameters) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.attributes = attributes;
        this.inParameters = inParameters;
        this.outParameters = outParameters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WorkflowParameterData[] getAttributes() {
        return attributes;
    }

    public void setAttributes(WorkflowParameterData[] attributes) {
        this.attributes = attributes;
    }

    public WorkflowParameterData[] getInParameters() {
        return inParameters;
    }

    public void setInParameters(WorkflowParameterData[] inParameters) {
        this.inParameters = inParameters;
    }

    public WorkflowParameterData[] getOutParameters() {
        return outParameters;
    }

    public void setOutParameters(WorkflowParameterData[] outParameters) {
        this.outParameters = outParameters;
    }

}
