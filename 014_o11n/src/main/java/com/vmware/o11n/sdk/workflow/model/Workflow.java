package com.vmware.o11n.sdk.workflow.model;

import com.vmware.o11n.sdk.common.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A workflow definition as the SDK shows it: identity, category path, icon and parameters.
 */
public class Workflow {

    private String id;
    private String name;
    private String version;
    private String description;
    private String iconId;
    /**
     * Stored and returned as the same array, not a copy; null until set.
     */
    private String[] parentPath;
    /**
     * Neither parameter list has a setter, so both are never null; output parameters can only be
     * added through getOutputParameters.
     */
    private List<Parameter> inputParameters = new ArrayList<Parameter>();
    private List<Parameter> outputParameters = new ArrayList<Parameter>();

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String[] getParentPath() {
        return parentPath;
    }

    public void setParentPath(String[] parentPath) {
        this.parentPath = parentPath;
    }

    public List<Parameter> getInputParameters() {
        return inputParameters;
    }

    public void addInputParameter(Parameter parameter) {
        inputParameters.add(parameter);
    }

    public List<Parameter> getOutputParameters() {
        return outputParameters;
    }
}
