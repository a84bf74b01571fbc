package ch.dunes.model.workflow;

import java.io.Serializable;

import ch.dunes.model.Attribute;
import ch.dunes.model.IArgument;

/**
 * A value of a workflow run: name, type, scope and the value in its string form (as written by
 * the type converter).
 */
public class WorkflowTokenAttribute implements IArgument, Serializable {

    private static final long serialVersionUID = 1L;

    /** The name; read directly by the engine. */
    public String name;
    private String type;
    private String value;
    /**
     * New attributes are local unless a scope is set; a scope absent from stored XML also stays
     * local.
     */
    private IArgument.Scope scope = IArgument.Scope.LOCAL;

    public WorkflowTokenAttribute() {
        super();
    }

    public WorkflowTokenAttribute(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public WorkflowTokenAttribute(String name, String type, String value) {
        this(name, type);
        this.value = value;
    }

    @Override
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

    /**
     * The value in its string form (same as {@link #getValue()}).
     */
    public String getStringValue() {
        // An alias for getValue; both setters write the same field.
        return value;
    }

    public void setStringValue(String value) {
        this.value = value;
    }

    public IArgument.Scope getScope() {
        return scope;
    }

    public void setScope(IArgument.Scope scope) {
        this.scope = scope;
    }

    /**
     * The same value as a model attribute.
     */
    public Attribute toAttribute() {
        // Only the string form is copied; the Attribute converts it by itself.
        Attribute attribute = new Attribute(name, type);
        attribute.setValueAsString(value);
        return attribute;
    }

    @Override
    public String toString() {
        // For example count[number]=3; null parts print as null.
        return name + "[" + type + "]=" + value;
    }
}
