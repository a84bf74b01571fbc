package com.vmware.o11n.sdk.common;

import ch.dunes.model.IArgument;

/**
 * A parameter of a workflow, action, task or execution: name, type, description, scope and its value as a
 * string.
 */
public class Parameter {

    private String name;
    private String type;
    private String description;
    private IArgument.Scope scope;
    /**
     * Kept as a string whatever the parameter's type.
     */
    private String value;

    /**
     * All fields stay null, including the scope.
     */
    public Parameter() {
    }

    /**
     * Description and scope stay null with this constructor.
     */
    public Parameter(String name, String type, String value) {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public IArgument.Scope getScope() {
        return scope;
    }

    public void setScope(IArgument.Scope scope) {
        this.scope = scope;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
